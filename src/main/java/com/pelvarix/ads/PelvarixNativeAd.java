/*
 * Holds the parts of a native ad: package-private setters let code in this package fill it in, and
 * public getters read it back. Each text and image stays null, and each rating number stays 0.0,
 * until its setter runs. The cover image and the icon are each kept as an Image of URL, width and
 * height, with fields that cannot change after it is made. Setting either one again builds a new
 * Image and replaces the old one.
 */
package com.pelvarix.ads;

/**
 * A native ad: its texts, cover image, icon and rating, copied in by WrapperUtil once loaded.
 */
public class PelvarixNativeAd implements PelvarixAd {
    /**
     * An image's URL and size.
     */
    public static class Image {
        public final String url;
        public final int width;
        public final int height;

        /**
         * Package-private, so Image objects are made only by this package's setters.
         */
        Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }
    }

    private String body;
    private String socialContent;
    private String title;
    private String callToAction;
    private Image coverImage;
    private Image icon;
    private double ratingScale;
    private double ratingValue;

    void setBody(String body) {
        this.body = body;
    }

    void setSocialContent(String socialContent) {
        this.socialContent = socialContent;
    }

    void setTitle(String title) {
        this.title = title;
    }

    void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    void setCoverImage(String url, int width, int height) {
        coverImage = new Image(url, width, height);
    }

    void setIcon(String url, int width, int height) {
        icon = new Image(url, width, height);
    }

    /**
     * Both rating numbers are set in a single call and are read back unchanged.
     */
    void setRating(double scale, double value) {
        ratingScale = scale;
        ratingValue = value;
    }

    public String getBody() {
        return body;
    }

    public String getSocialContent() {
        return socialContent;
    }

    public String getTitle() {
        return title;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Image getCoverImage() {
        return coverImage;
    }

    public Image getIcon() {
        return icon;
    }

    public double getRatingScale() {
        return ratingScale;
    }

    public double getRatingValue() {
        return ratingValue;
    }
}
