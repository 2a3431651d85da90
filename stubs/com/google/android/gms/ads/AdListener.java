/*
 * Stand-in for Google Mobile Ads' banner listener (not served here).
 */
package com.google.android.gms.ads;

/**
 * Only the failure callback exists here; the library's listener also has onAdLoaded.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
