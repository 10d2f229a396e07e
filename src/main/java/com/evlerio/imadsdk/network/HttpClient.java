package com.evlerio.imadsdk.network;

import java.util.concurrent.Future;

/**
 * Sends HTTP requests off the caller's thread.
 */
public interface HttpClient {
    Future<Response> request(String url);
}
