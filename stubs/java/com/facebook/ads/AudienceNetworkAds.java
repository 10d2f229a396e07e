// Stand-in for Facebook Audience Network's AudienceNetworkAds: initialization is a no-op.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {}
}
