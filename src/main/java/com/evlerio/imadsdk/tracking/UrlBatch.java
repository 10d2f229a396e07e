package com.evlerio.imadsdk.tracking;

/**
 * Tracking URLs sent together by {@link Tracker#track(UrlBatch)}.
 */
public class UrlBatch {
    public String[] urls;

    public UrlBatch(String... urls) {
        this.urls = urls;
    }

    public String[] getUrls() {
        return urls;
    }
}
