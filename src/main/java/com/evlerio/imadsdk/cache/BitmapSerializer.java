package com.evlerio.imadsdk.cache;

import android.graphics.Bitmap;

/**
 * {@link Serializer} implementation for bitmaps.
 */
public class BitmapSerializer implements Serializer<Bitmap> {

    /**
     * Takes no configuration, and constructing it has no side effects.
     */
    public BitmapSerializer() {
    }

}
