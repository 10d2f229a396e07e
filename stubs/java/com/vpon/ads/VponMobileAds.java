// Stand-in for Vpon's VponMobileAds: initialization is a no-op.
package com.vpon.ads;

import android.content.Context;

public class VponMobileAds {
    public static void initialize(Context context) {}
}
