/*
 * Carries the clickTag mode used for rich media ads; the Builder supplies a default so
 * IMAdSdkBuilder can create a configuration when none is given.
 */
package com.evlerio.imadsdk.core.sdk;

public class SdkConfiguration {

    public int clickTagMode;

    /**
     * Get the clickTag mode for Rich Media ads
     *
     * @return the configured clickTag mode
     */
    public int getClickTagMode() {
        return clickTagMode;
    }


    public SdkConfiguration(int clickTagMode) {
        this.clickTagMode = clickTagMode;
    }

    public static class Builder {
        public Builder() {

        }

        /**
         * Default used when the field is left untouched before build().
         */
        public int clickTagMode = 1358;

        public SdkConfiguration build() {
            return new SdkConfiguration(clickTagMode);
        }
    }
}
