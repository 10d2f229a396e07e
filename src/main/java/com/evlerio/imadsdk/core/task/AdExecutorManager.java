package com.evlerio.imadsdk.core.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs submitted ad executions on worker threads, never on the caller's (main) thread.
 */
public class AdExecutorManager implements AdExecutor {

    public ExecutorService executor = Executors.newCachedThreadPool();

    @Override
    public void submitAd(final AdExecution adExecution) {
        executor.submit(adExecution);
    }
}
