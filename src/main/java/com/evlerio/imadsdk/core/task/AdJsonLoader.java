/*
 * Fetches a zone's ad JSON over HTTP: buildUrl forms the zone URL with a time-based cache buster,
 * and fetch requests it and decodes the body as UTF-8 text.
 */
package com.evlerio.imadsdk.core.task;

import com.evlerio.imadsdk.network.HttpClient;
import com.evlerio.imadsdk.network.Response;

import java.util.Calendar;

/**
 * This class is responsible for fetching the Ad and returning the JSON data.
 */

public class AdJsonLoader implements RequestFetcher {

    public HttpClient networkClient;


    public AdJsonLoader(HttpClient networkClient, String deviceId) {
        this.networkClient = networkClient;
    }

    public static String buildUrl(String id) {

        // The cache buster is whole seconds since the epoch, e.g. 5999 ms gives 5, so two requests
        // within the same second share a URL.
        return String.format("%s%s.json?cahce_buster=%s",
                "https://media.adserver.example/premium/zone/",
                id,
                (Calendar.getInstance().getTimeInMillis() / 1000));
    }

    @Override
    public String fetch(String id) throws Exception {
        String url = buildUrl(id);
        Response response = networkClient.request(url).get();

        // Any failure from the request or its result is thrown out of fetch unchanged.
        return new String(response.getBody(), "UTF-8");
    }
}
