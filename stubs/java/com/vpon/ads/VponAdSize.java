// Stand-in for Vpon's VponAdSize: banner sizes in dp (-1: full width).
package com.vpon.ads;

public final class VponAdSize {
    public static final VponAdSize BANNER = new VponAdSize(320, 50);
    public static final VponAdSize LARGE_BANNER = new VponAdSize(320, 100);
    public static final VponAdSize SMART_BANNER = new VponAdSize(-1, 50);
    public static final VponAdSize IAB_BANNER = new VponAdSize(468, 60);
    public static final VponAdSize IAB_MRECT = new VponAdSize(300, 250);
    public static final VponAdSize IAB_LEADERBOARD = new VponAdSize(728, 90);

    final int width;
    final int height;

    private VponAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
