/*
 * Sends a batch of tracking URLs through a tracking manager built on a counting HTTP client and a
 * single-thread executor, then compares every attempt that was made.
 */
package com.evlerio.imadsdk.tracking;

import static org.junit.Assert.assertEquals;

import com.evlerio.imadsdk.network.HttpClient;
import com.evlerio.imadsdk.network.NetworkManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingManagerTest {
    // Each tracking URL gets the idfa; one that fails (404, unresolvable host) is tried twice, one that succeeds once.
    @Test
    public void trackRetriesFailuresOnceWithIdfa() throws Exception {
        StubServer.start();
        NetworkManager network = new NetworkManager();
        // Synchronized because the executor's thread adds entries while the test thread reads the
        // list at the end.
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        // Records each URL before handing it to the real network client, so retries show up as
        // repeated entries.
        HttpClient counting = url -> {
            sent.add(url);
            return network.request(url);
        };
        ExecutorService executor = Executors.newSingleThreadExecutor();
        String ok = "https://media.adserver.example/premium/landing.html?a=1";
        String missing = "https://media.adserver.example/premium/none.html?a=2";
        String unresolved = "https://tracker.invalid/t?a=3";
        new TrackingManager(counting, executor, "ID-1").track(new UrlBatch(ok, missing, unresolved));
        // Shutting down and then waiting lets all queued sends and retries finish before the list
        // is checked.
        executor.shutdown();
        executor.awaitTermination(60, TimeUnit.SECONDS);
        // Each URL already has a query, so the id is added with "&". The success appears once, and
        // the 404 and the unresolvable host appear twice each, in batch order.
        assertEquals(Arrays.asList(ok + "&idfa=ID-1", missing + "&idfa=ID-1", missing + "&idfa=ID-1",
                unresolved + "&idfa=ID-1", unresolved + "&idfa=ID-1"), sent);
    }
}
