package com.evlerio.imadsdk.cache;

import com.evlerio.imadsdk.network.HttpClient;

import java.io.File;
import java.util.concurrent.ExecutorService;

public class CacheManager {

    public ExecutorService executor;

    public CacheManager(HttpClient httpClient, File cacheDirObject, File cacheDirBitmap, ExecutorService executorService) {
        if (!cacheDirObject.exists())
            cacheDirObject.mkdirs();
        if (!cacheDirBitmap.exists())
            cacheDirBitmap.mkdirs();

        final int MB = 1024 * 1024;

        // Sizes are 200 * MB = 209,715,200 and 20 * MB = 20,971,520; 1000 * 60 * 60 * 24 =
        // 86,400,000, the milliseconds in one day.
        new DiskCache(new ObjectSerializer(), 200 * MB, 1000 * 60 * 60 * 24, cacheDirObject);
        new DiskCache(new BitmapSerializer(), 20 * MB, 1000 * 60 * 60 * 24, cacheDirBitmap);

        executor = executorService;
    }
}
