// Stand-in for Google Mobile Ads' ResponseInfo: only named as a LoadAdError constructor parameter.
package com.google.android.gms.ads;

public final class ResponseInfo {
    private ResponseInfo() {}
}
