/*
 * Sends tracking URLs in the background. track submits one TrackingTask per URL of a batch to the
 * shared executor. Each task appends the idfa parameter, waits for the HTTP response and sends
 * once more if the first try fails. Tasks drop their HttpClient reference once finished.
 */
package com.evlerio.imadsdk.tracking;

import com.evlerio.imadsdk.logging.DebugLog;
import com.evlerio.imadsdk.network.HttpClient;
import com.evlerio.imadsdk.network.Response;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class TrackingManager implements Tracker {
    public ExecutorService executor;
    public HttpClient httpClient;
    public String idfa;

    public TrackingManager(HttpClient httpClient, ExecutorService executor, String idfa) {
        this.httpClient = httpClient;
        this.executor = executor;
        this.idfa = idfa;
    }

    public static class TrackingTask implements Runnable {
        private static final int TRIES = 2;
        public HttpClient httpClient;
        public int attempts = 0;
        public String url;
        public String idfa;

        public TrackingTask(String url, HttpClient httpClient, String idfa) {
            this.url = url;
            this.httpClient = httpClient;
            this.idfa = idfa;
        }

        public final void release() {
            httpClient = null;
        }

        public final boolean send() {
            String dynamicUrl = url + "&idfa=" + idfa;

            Future<Response> future = httpClient.request(dynamicUrl);
            try {
                // Blocks the executor thread until the response arrives; an unsuccessful response
                // or any exception (logged) counts as failure.
                boolean success = future.get().isSuccess();

                if (success) {
                    return true;
                }
            } catch (Exception e) {
                DebugLog.log("TrackingManager", "Error", e);
            }

            return false;
        }

        @Override
        public void run() {
            // Retry until a request succeeds or the attempts run out
            boolean success = false;
            // With TRIES = 2 a URL is sent at most twice: a failure sets attempts to 1, a second
            // failure sets it to 2 and ends the loop, and a success breaks out at once.
            while (attempts < TRIES && !success)
                if (send())
                    break;
                else
                    attempts++;

            release();
        }
    }

    @Override
    public void track(UrlBatch batch) {
        String[] urls = batch.getUrls();
        // A null URL array tracks nothing; all tasks share the same httpClient and idfa.
        if (urls != null) {
            for (int i = 0; i < urls.length; i++) {
                TrackingTask task = new TrackingTask(urls[i], httpClient, idfa);
                executor.submit(task);
            }
        }
    }
}
