// Stand-in for the OMID SDK's FriendlyObstructionPurpose (as bundled with Vpon): why a view overlays the ad.
package com.iab.omid.library.vpon.adsession;

public enum FriendlyObstructionPurpose {
    VIDEO_CONTROLS, CLOSE_AD, NOT_VISIBLE, OTHER
}
