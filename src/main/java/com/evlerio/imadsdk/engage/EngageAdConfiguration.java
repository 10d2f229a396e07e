package com.evlerio.imadsdk.engage;

import android.graphics.RectF;

/**
 * Options for one engage ad load: the screen area, in pixels, the ad view may take.
 */
public class EngageAdConfiguration {

    public RectF availableArea;

    public EngageAdConfiguration(RectF availableArea) {
        this.availableArea = availableArea;
    }

    public static class Builder {
        public RectF availableArea;

        public Builder setAvailableArea(RectF availableArea) {
            this.availableArea = availableArea;
            return this;
        }

        public EngageAdConfiguration build() {
            return new EngageAdConfiguration(availableArea);
        }
    }
}
