/*
 * Takes a batch of tracking URLs to be sent.
 */
package com.evlerio.imadsdk.tracking;

public interface Tracker {
    void track(UrlBatch batch);
}
