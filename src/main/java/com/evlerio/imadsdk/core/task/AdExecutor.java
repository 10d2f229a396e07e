/*
 * Defines how ad work is queued: an AdExecution is a Runnable that carries the AdLoadCallback it
 * reports readiness or failure to, and submitAd hands it to the executor.
 */
package com.evlerio.imadsdk.core.task;

import com.evlerio.imadsdk.core.ad.AdUnit;

public interface AdExecutor {


    void submitAd(final AdExecution adExecution);

    abstract class AdExecution implements Runnable {
        public AdLoadCallback callback;

        public void setCallback(AdLoadCallback callback) {
            this.callback = callback;
        }
    }

    interface AdLoadCallback {
        void adReady(AdUnit adUnit);

        void adFailed(String error, Exception exception);
    }


}
