/*
 * Ensures the object and bitmap cache directories exist, builds one-day disk caches over each, and
 * keeps the caller's executor in a public field.
 */
package com.evlerio.imadsdk.cache;

import android.text.format.DateUtils;

import com.evlerio.imadsdk.network.HttpClient;

import java.io.File;
import java.util.concurrent.ExecutorService;

public class CacheManager {

    public ExecutorService executor;

    public CacheManager(HttpClient httpClient, File cacheDirObject, File cacheDirBitmap, ExecutorService executorService) {
        // Directories are created before the caches are built, so each cache gets an existing
        // folder.
        if (!cacheDirObject.exists())
            cacheDirObject.mkdirs();
        if (!cacheDirBitmap.exists())
            cacheDirBitmap.mkdirs();

        final int MB = 1024 * 1024;

        // Sizes are 200 * MB = 209,715,200 and 20 * MB = 20,971,520; entries last one day.
        new DiskCache(new ObjectSerializer(), 200 * MB, DateUtils.DAY_IN_MILLIS, cacheDirObject);
        new DiskCache(new BitmapSerializer(), 20 * MB, DateUtils.DAY_IN_MILLIS, cacheDirBitmap);

        // The executor is stored as given.
        executor = executorService;
    }
}
