// Stand-in for AppLovin's AppLovinSdk: initialization completes at once; provider and settings are no-ops.
package com.applovin.sdk;

import android.content.Context;

import standin.AdPlaceholder;

public class AppLovinSdk {
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        AdPlaceholder.post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration() {}));
    }

    /**
     * Ignored here, whereas the real SDK records the mediation provider.
     */
    public void setMediationProvider(String provider) {}

    public AppLovinSdkSettings getSettings() {
        return settings;
    }
}
