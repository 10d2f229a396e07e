// Stand-in for Vpon's VponNativeAd: loads placeholder native data with an icon on the ad server (empty license key: invalid request), and downloads images.
package com.vpon.ads;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import standin.AdPlaceholder;

public class VponNativeAd {
    private static final String ICON_URL = "https://media.adserver.example/native/icon.png";

    private final String licenseKey;
    private VponAdListener listener;
    private OnNativeAdLoadedListener nativeAdLoadedListener;

    /**
     * The context is not kept in this stub.
     */
    public VponNativeAd(Context context, String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public void setAdListener(VponAdListener listener) {
        this.listener = listener;
    }

    public void withNativeAdLoadedListener(OnNativeAdLoadedListener listener) {
        nativeAdLoadedListener = listener;
    }

    public void loadAd(VponAdRequest request) {
        AdPlaceholder.post(() -> {
            if (AdPlaceholder.isInvalid(licenseKey)) {
                if (listener != null) {
                    listener.onAdFailedToLoad(VponAdRequest.VponErrorCode.INVALID_REQUEST.getErrorCode());
                }
                return;
            }
            if (nativeAdLoadedListener != null) {
                nativeAdLoadedListener.onNativeAdLoaded(new NativeAdData());
            }
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAdData data);
    }

    public interface ImageDownloadListener {
        void onDownloadSuccess(HashMap<String, Drawable> images);

        void onDownloadFailed();
    }

    /**
     * This stub fixes every value instead of taking it from the ad network. The texts are
     * constants, one 8 by 8 image at a set URL serves as both icon and cover, and the rating is
     * always 4.0 on a scale of 5.
     */
    public static class NativeAdData {
        private final Image image = new Image(ICON_URL, 8, 8);

        public String getTitle() {
            return "Ad";
        }

        public String getBody() {
            return "Placeholder ad";
        }

        public String getCallToAction() {
            return "Open";
        }

        public String getSocialContent() {
            return "Sponsored";
        }

        public Image getIcon() {
            return image;
        }

        public Image getCoverImage() {
            return image;
        }

        public Rating getRating() {
            return new Rating(5, 4.0);
        }

        public static class Image {
            private final String url;
            private final int width;
            private final int height;

            Image(String url, int width, int height) {
                this.url = url;
                this.width = width;
                this.height = height;
            }

            public String getUrl() {
                return url;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }
        }

        public static class Rating {
            private final int scale;
            private final double value;

            Rating(int scale, double value) {
                this.scale = scale;
                this.value = value;
            }

            public int getScale() {
                return scale;
            }

            public double getValue() {
                return value;
            }
        }
    }

    /** Downloads each named image URL off the main thread, then reports all of them, or the failure, on the main looper. */
    public static class DownloadImagesTask {
        private final ImageDownloadListener listener;

        public DownloadImagesTask(ImageDownloadListener listener) {
            this.listener = listener;
        }

        public void execute(final HashMap<String, String> urls) {
            new Thread(() -> {
                final HashMap<String, Drawable> images = new HashMap<>();
                try {
                    for (Map.Entry<String, String> entry : urls.entrySet()) {
                        try (InputStream in = new URL(entry.getValue()).openStream()) {
                            Bitmap bitmap = BitmapFactory.decodeStream(in);
                            if (bitmap == null) {
                                throw new IOException("Not an image: " + entry.getValue());
                            }
                            images.put(entry.getKey(), new BitmapDrawable(Resources.getSystem(), bitmap));
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    AdPlaceholder.post(listener::onDownloadFailed);
                    return;
                }
                AdPlaceholder.post(() -> listener.onDownloadSuccess(images));
            }).start();
        }
    }
}
