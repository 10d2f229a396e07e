/*
 * Fetches the raw response text for a zone ID, letting any failure propagate to the caller.
 */
package com.evlerio.imadsdk.core.task;

public interface RequestFetcher {
    String fetch(String zoneId) throws Exception;
}
