/*
 * Builds an IMAdSdk from an application context. The constructor fixes the context and
 * configuration; build() then reads the advertising ID, creates the services and hands them to
 * Sdk. One NetworkManager is shared by the media cache, the JSON loader and the tracking manager.
 * Each build() call creates new thread pools and managers, so callers that build once per request
 * get fresh instances every time.
 */
package com.evlerio.imadsdk.core.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.webkit.WebView;

import com.evlerio.imadsdk.core.task.AdExecutorManager;
import com.evlerio.imadsdk.core.task.AdJsonLoader;
import com.evlerio.imadsdk.engage.util.AdvertisingIdHelper;
import com.evlerio.imadsdk.cache.CacheManager;
import com.evlerio.imadsdk.network.NetworkManager;
import com.evlerio.imadsdk.tracking.TrackingManager;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Configures and builds {@link Sdk}
 */
public class IMAdSdkBuilder {

    public SdkConfiguration configuration;
    public Context appContext;

    public IMAdSdkBuilder(Context context) throws NullPointerException {
        this(context, null);
    }

    public IMAdSdkBuilder(Context context,
                          SdkConfiguration configuration) throws NullPointerException {
        Objects.requireNonNull(context, "IMAdSdkBuilder : Missing context");
        // Keeps the application context rather than the passed one, so the builder never holds an
        // Activity.
        this.appContext = context.getApplicationContext();
        // A null configuration is replaced by a default-built one, so this field is never null
        // after construction.
        this.configuration = configuration != null ? configuration : new SdkConfiguration.Builder().build();
    }


    /**
     * Creates the media cache, preferring the external cache directory when it is available.
     *
     * @return the media cache
     */
    public final CacheManager createMediaCache(NetworkManager networkManager) {
        File imageCacheDir;
        String cachePath;

        // The external cache is chosen when external storage is mounted or is not removable;
        // otherwise the internal cache directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            cachePath = appContext.getExternalCacheDir().getPath();
        } else {
            cachePath = appContext.getCacheDir().getPath();
        }
        // Images and videos go into sibling "image" and "video" subdirectories of the same cache
        // root, e.g. <cache>/image and <cache>/video.
        imageCacheDir = new File(cachePath + File.separator + "image");
        File videoCacheDir = new File(cachePath + File.separator + "video");

        ExecutorService threadPool = Executors.newFixedThreadPool(10);

        return new CacheManager(networkManager, videoCacheDir, imageCacheDir, threadPool);
    }

    public IMAdSdk build() {
        // The advertising ID is read once and passed to both the JSON loader and the tracking
        // manager.
        final String idfa = AdvertisingIdHelper.getAdvertisingId(appContext);

        ExecutorService threadPool = Executors.newFixedThreadPool(10);

        final NetworkManager networkManager = new NetworkManager();

        final CacheManager cacheManager = createMediaCache(networkManager);

        final AdJsonLoader adLoader = new AdJsonLoader(networkManager,
                idfa);
        AdExecutorManager executorManager = new AdExecutorManager();

        final TrackingManager trackingManager = new TrackingManager(networkManager, threadPool, idfa);
        final RateLimitController rateLimitController = new RateLimitController();

        // Turns on WebView remote debugging for the whole process, but only on KitKat or later and
        // only when the app is built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && 0 != (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        return new Sdk(executorManager, adLoader, cacheManager, networkManager, trackingManager, rateLimitController,
                configuration);
    }

}
