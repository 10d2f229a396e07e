// Stand-in for Google Mobile Ads' MobileAds: initialization completes at once; mute and volume are no-ops.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import standin.AdPlaceholder;

public class MobileAds {
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        AdPlaceholder.post(() -> listener.onInitializationComplete(new InitializationStatus() {}));
    }

    public static void setAppMuted(boolean muted) {}

    public static void setAppVolume(float volume) {}
}
