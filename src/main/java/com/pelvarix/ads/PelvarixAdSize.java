/*
 * A fixed set of banner size choices; the enum holds no dimensions.
 */
package com.pelvarix.ads;

/**
 * The banner sizes.
 */
public enum PelvarixAdSize {
    BANNER,
    SMART_BANNER,
    IAB_BANNER,
    IAB_MRECT,
    IAB_LEADERBOARD,
}
