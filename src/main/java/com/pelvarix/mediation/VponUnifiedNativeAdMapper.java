/*
 * Adapts a loaded native ad to the mediation host's UnifiedNativeAdMapper. The title becomes the
 * headline, and the body and call to action are copied as they are. The icon is wrapped in an
 * image that pairs an already downloaded drawable with its URL.
 */
package com.pelvarix.mediation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.vpon.ads.VponNativeAd;

import java.util.HashMap;

/**
 * Maps a loaded native ad's texts and its downloaded icon onto the mediation host's native ad.
 */
public class VponUnifiedNativeAdMapper extends UnifiedNativeAdMapper {
    /**
     * The caller must put the icon drawable in the images map under this key; if it is absent, the
     * icon image has a null drawable.
     */
    private static final String ICON_KEY = "_vpon_icon";

    public VponUnifiedNativeAdMapper(Context context, VponNativeAd nativeAd,
                                     VponNativeAd.NativeAdData data, HashMap<String, Drawable> images) {
        setHeadline(data.getTitle());
        setBody(data.getBody());
        setCallToAction(data.getCallToAction());
        // The ad data must carry an icon, because its URL is read here without a check.
        setIcon(new IconImage(images.get(ICON_KEY), Uri.parse(data.getIcon().getUrl())));
    }

    private static class IconImage extends NativeAd.Image {
        private final Drawable drawable;
        private final Uri uri;

        IconImage(Drawable drawable, Uri uri) {
            this.drawable = drawable;
            this.uri = uri;
        }

        @Override
        public Drawable getDrawable() {
            return drawable;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        /**
         * A scale of 1 reports the drawable at its own size.
         */
        @Override
        public double getScale() {
            return 1;
        }
    }
}
