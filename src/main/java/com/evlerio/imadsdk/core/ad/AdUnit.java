package com.evlerio.imadsdk.core.ad;

/**
 * An ad delivered to {@link com.evlerio.imadsdk.core.task.AdExecutor.AdLoadCallback#adReady}.
 */
public interface AdUnit {
    void show();

    void destroy();
}
