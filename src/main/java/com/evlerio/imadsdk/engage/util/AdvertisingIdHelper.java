package com.evlerio.imadsdk.engage.util;

import android.content.Context;

import com.evlerio.imadsdk.logging.DebugLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public abstract class AdvertisingIdHelper {

    /**
     * Returns the advertising ID, or null where it cannot be read (no Google Play services, or a
     * call on the main thread, which the client refuses).
     */
    public static String getAdvertisingId(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            DebugLog.log("AdvertisingIdHelper", "Advertising ID unavailable", e);
            return null;
        }
    }
}
