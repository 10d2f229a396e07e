/*
 * Full-screen host for the interstitial ad published by InnityCustomEventInterstitial. onCreate
 * registers the activity as the close listener, shows the static ad and places its view in a
 * FrameLayout that fills the parent. When the adapter reports the ad unloaded,
 * onInterstitialAdClose finishes the activity.
 */
package com.evlerio.imadsdk.custom_event;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class InnityInterstitialActivity extends Activity implements InnityCustomEventInterstitial.InterstitialCloseListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before show() so that an unload during display can close this activity.
        InnityCustomEventInterstitial.interstitialCallback = this;

        // show the interstitial
        InnityCustomEventInterstitial.interstitialAd.show();

        // fullscreen layout
        FrameLayout layout = new FrameLayout(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);

        // add the adview to the layout
        FrameLayout adLayout = InnityCustomEventInterstitial.interstitialAd.getView();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        adLayout.setLayoutParams(params);

        // The ad's own FrameLayout becomes a child of the new layout and fills it in both
        // directions; after a configuration change it is taken out of the previous instance's layout.
        if (adLayout.getParent() != null) {
            ((ViewGroup) adLayout.getParent()).removeView(adLayout);
        }
        layout.addView(adLayout);

        setContentView(layout);
    }

    @Override
    public void onInterstitialAdClose() {
        // close the activity
        finish();
    }

}
