/*
 * Stand-in for Google Mobile Ads' rewarded ad (not served here). No ad network exists on these
 * machines, so no ad is ever ready, unless a test's own call to setReadyForTest says so.
 */
package com.google.android.gms.ads.y;

public class b_2 {

    /**
     * One static flag serves every instance, unlike the library's per-ad state.
     */
    private static boolean ready = false;

    /** Whether an ad is loaded and can be shown. */
    public boolean a() {
        return ready;
    }

    /** For tests only: makes every rewarded ad ready, or not. */
    public static void setReadyForTest(boolean isReady) {
        ready = isReady;
    }
}
