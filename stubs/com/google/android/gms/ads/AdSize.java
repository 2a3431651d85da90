/*
 * Stand-in for Google Mobile Ads' banner size (not served here); k is the one size the app asks
 * for.
 */
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * k carries no width or height, unlike library sizes.
     */
    public static final AdSize k = new AdSize();

    private AdSize() {
    }
}
