// Stand-in for SafeDK's DexBridge: the application-start hook is a no-op.
package com.safedk.android.internal;

import android.content.Context;

public class DexBridge {
    public static void appClassOnCreateBefore(Context context) {}
}
