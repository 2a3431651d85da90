/*
 * Stand-in for Google Mobile Ads' rewarded ad load callback (not served here): a() when an ad has
 * loaded, a(int) with the error code when none could load.
 */
package com.google.android.gms.ads.y;

public abstract class d {

    public abstract void a();

    public abstract void a(int errorCode);
}
