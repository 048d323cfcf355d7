// Stand-in for the Appodeal ads SDK, which no registry serves. There is no ad network here: no
// interstitial is ever loaded unless a test's own call to cache() loads one; show() then shows
// it, and hide() closes it as the user would.
package com.appodeal.ads;

import android.app.Activity;

public final class Appodeal {

    public static final int INTERSTITIAL = 3;

    private static InterstitialCallbacks sCallbacks;
    private static boolean sLoaded = false;
    private static boolean sShowing = false;

    public static void initialize(Activity activity, String appKey, int adTypes) {
        sLoaded = false;
        sShowing = false;
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        sCallbacks = callbacks;
    }

    public static void onResume(Activity activity, int adTypes) {
    }

    public static void cache(Activity activity, int adTypes) {
        sLoaded = true;
        if (sCallbacks != null) {
            sCallbacks.onInterstitialLoaded(false);
        }
    }

    public static boolean isLoaded(int adTypes) {
        return sLoaded;
    }

    public static boolean show(Activity activity, int adTypes) {
        if (!sLoaded) {
            return false;
        }
        sLoaded = false;
        sShowing = true;
        if (sCallbacks != null) {
            sCallbacks.onInterstitialShown();
        }
        return true;
    }

    public static void hide(Activity activity, int adTypes) {
        if (sShowing) {
            sShowing = false;
            if (sCallbacks != null) {
                sCallbacks.onInterstitialClosed();
            }
        }
    }
}
