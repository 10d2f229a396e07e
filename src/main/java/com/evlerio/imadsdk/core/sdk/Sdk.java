/*
 * Holds the services assembled by IMAdSdkBuilder and serves them through the IMAdSdk getters. Each
 * getter returns the same instance it was given, so every caller of one Sdk shares the same
 * executor manager, ad loader, rate limit controller and configuration.
 */
package com.evlerio.imadsdk.core.sdk;

import com.evlerio.imadsdk.core.task.AdExecutor;
import com.evlerio.imadsdk.core.task.AdExecutorManager;
import com.evlerio.imadsdk.core.task.AdJsonLoader;
import com.evlerio.imadsdk.core.task.RequestFetcher;
import com.evlerio.imadsdk.cache.CacheManager;
import com.evlerio.imadsdk.network.NetworkManager;
import com.evlerio.imadsdk.tracking.Tracker;

public class Sdk implements IMAdSdk {

    public RateLimitController rateLimitController;
    public AdExecutorManager executorManager;
    public AdJsonLoader adLoader;
    public SdkConfiguration configuration;

    public Sdk(AdExecutorManager executorManager,
        AdJsonLoader adLoader,
        CacheManager mediaCache,
        NetworkManager networkManager,
        Tracker tracker,
        RateLimitController rateLimitController,
        SdkConfiguration configuration) {
        this.executorManager = executorManager;
        this.adLoader = adLoader;
        this.rateLimitController = rateLimitController;
        this.configuration = configuration;
    }


    @Override
    public RequestFetcher getAdLoader() {
        return adLoader;
    }

    @Override
    public AdExecutor getAdExecutor() {
        // The executor manager is returned as its AdExecutor interface, so callers see only
        // submitAd through this getter.
        return executorManager;
    }

    @Override
    public SdkConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public RateLimitController getRateLimitController() {
        return rateLimitController;
    }
}
