/*
 * Exposes the services an ad load needs from a built SDK: the zone JSON fetcher, the rate limit
 * controller, the ad executor and the configuration.
 */
package com.evlerio.imadsdk.core.sdk;

import com.evlerio.imadsdk.core.task.AdExecutor;
import com.evlerio.imadsdk.core.task.RequestFetcher;

public interface IMAdSdk {
    RequestFetcher getAdLoader();
    RateLimitController getRateLimitController();
    AdExecutor getAdExecutor();
    SdkConfiguration getConfiguration();
}
