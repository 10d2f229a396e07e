// Stand-in for AppLovin's AppLovinSdkSettings: verbose logging is a no-op.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    public void setVerboseLogging(boolean verbose) {}
}
