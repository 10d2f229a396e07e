package com.evlerio.imadsdk.engage.ad;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view of an {@link EngageAd}; it holds the creative while the ad is shown.
 */
public class EngageAdView extends FrameLayout {

    public EngageAdView(Context context) {
        super(context);
    }

    /**
     * Height of the system status bar in pixels, 0 where the system does not say.
     */
    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
