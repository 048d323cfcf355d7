/*
 * Wraps Appodeal interstitials for one activity: it starts the SDK, shows an ad only while the
 * activity is resumed, and receives the SDK's interstitial callbacks. A shown ad moves the enable
 * time five minutes ahead, and a closed ad is announced by a local broadcast. The owning activity
 * has to forward its resume, pause and destroy events.
 */
package com.zenvivex.tubophone.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.zenvivex.tubophone.BuildConfig;

/**
 * Interstitial ads through Appodeal. After an ad has been shown, ads stay off for
 * ADS_INTERVAL_MS, so the "ads_closed" receiver in PlayerWrapper resumes playback.
 */
public class AdsHelper implements InterstitialCallbacks {

    public static final String ACTION_ADS_CLOSED = "ads_closed";
    /**
     * 5 * 60 * 1000 = 300000 ms on the elapsedRealtime clock.
     */
    private static final long ADS_INTERVAL_MS = 5 * 60 * 1000;

    private final Activity mActivity;
    /**
     * Zero means ads are enabled from the start, since elapsedRealtime is never below zero.
     */
    private long mAdsEnabledAt = 0;
    private boolean mResumed = false;

    public AdsHelper(Activity activity) {
        mActivity = activity;
        // The callbacks are set before initialize, so events raised during start-up reach this
        // object.
        Appodeal.setInterstitialCallbacks(this);
        Appodeal.initialize(activity, BuildConfig.APPODEAL_APP_KEY, Appodeal.INTERSTITIAL);
    }

    public boolean isAdsEnabled() {
        return SystemClock.elapsedRealtime() >= mAdsEnabledAt;
    }

    public boolean isAdLoaded() {
        return Appodeal.isLoaded(Appodeal.INTERSTITIAL);
    }

    /**
     * @return true when an interstitial was shown; it is never shown while the activity is paused
     */
    public boolean showAds() {
        // mResumed is checked first, so Appodeal.show is not called at all while the activity is
        // paused.
        return mResumed && Appodeal.show(mActivity, Appodeal.INTERSTITIAL);
    }

    public void onActivityResume() {
        mResumed = true;
        Appodeal.onResume(mActivity, Appodeal.INTERSTITIAL);
    }

    public void onActivityPause() {
        mResumed = false;
    }

    public void onActivityDestroy() {
        // Clearing the callbacks stops the SDK from calling into a helper tied to a destroyed
        // activity.
        Appodeal.setInterstitialCallbacks(null);
    }

    @Override
    public void onInterstitialLoaded(boolean isPrecache) {
        TrackingUtils.sendAppodealEvent("Interstitial loaded", isPrecache);
    }

    @Override
    public void onInterstitialFailedToLoad() {
        TrackingUtils.sendAppodealEvent("Interstitial failed to load");
    }

    @Override
    public void onInterstitialShown() {
        // Example: an ad shown at elapsedRealtime 1000000 keeps isAdsEnabled false until 1300000.
        mAdsEnabledAt = SystemClock.elapsedRealtime() + ADS_INTERVAL_MS;
        TrackingUtils.sendAppodealEvent("Interstitial shown");
    }

    @Override
    public void onInterstitialClicked() {
        TrackingUtils.sendAppodealEvent("Interstitial clicked");
    }

    @Override
    public void onInterstitialClosed() {
        TrackingUtils.sendAppodealEvent("Interstitial closed");
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent(ACTION_ADS_CLOSED));
    }
}
