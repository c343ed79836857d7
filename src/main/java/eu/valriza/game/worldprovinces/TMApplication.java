/*
 * Runs app-wide ad setup. onCreate starts the ads SDK initialization on a background thread,
 * registers for activity and process lifecycle events, and creates the app-open ad manager and
 * AdManager. Activity start callbacks track the current activity, and each time the process comes
 * to the foreground an app-open ad is shown if consent allows. The inner manager keeps the loaded
 * ad, its load and last show times, and loading and showing flags. It loads a new ad when none is
 * usable and shows a fresh one with a callback that reloads after dismissal or failure.
 * showAdIfAvailable runs the same show flow with a caller's listener.
 */
package eu.valriza.game.worldprovinces;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import ads.LoadResult;
import ads.MessageBuilder;
import app.util.DateFormats;
import app.util.PrefsUtils;

public class TMApplication
        extends GameApplication
        implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    private AppOpenAdManager adManager;
    /**
     * Last activity started while no ad was on screen; the foreground handler shows the ad over
     * it.
     */
    private Activity currentActivity;
    /**
     * Atomic flag, so only the first caller that flips it starts the SDK initialization.
     */
    public final AtomicBoolean initStarted = new AtomicBoolean(false);
    private AdManager consentHelper;


    /**
     * Static entry point that lets the inner manager and the init listener write to the game state
     * log; logger id 4 carries SDK setup messages and 3 carries app-open ad messages.
     */
    static void log(TMApplication app, String msg, int loggerId){
        app.logMessage(msg, loggerId);
    }

    private void logMessage(String msg, int loggerId){
        getGameState().addLogEntry(msg, loggerId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.registerActivityLifecycleCallbacks(this);

        logMessage("$TECH TMA MobileAds.initialize=START", 4);

        // MobileAds.initialize is done only once, on a background thread.
        if (!initStarted.getAndSet(true)) {
            // Initialization runs on its own thread, so onCreate does not wait for it.
            new Thread(() -> {
                MobileAds.initialize(this, new MobileAdsInitListener(this));
            }).start();
        } else {// skip
            logMessage("$TECH TMA MobileAds.initialize completed earlier=", 4);
        }

        // Subscribes onMoveToForeground to process-level ON_START, which fires when the app as a
        // whole comes to the foreground rather than for each activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Both managers are created after the observer is registered; onMoveToForeground and
        // showAdIfAvailable guard adManager against null.
        adManager = new AppOpenAdManager();
        consentHelper = new AdManager();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // While an ad is showing, activities started in the meantime do not replace
        // currentActivity, so it keeps the activity recorded before the show.
        if (adManager != null && !adManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /** ON_START */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        // Show the ad (if available) when the app moves to foreground.
        if (getConsentHelper().canRequestAds()) {
            // Consent is checked again inside tryShowAd; showAd only logs the outcome.
            if (adManager != null) {
                adManager.showAd(currentActivity);
            }
        }
    }

    /**
     * Holds at most one loaded ad; isLoading blocks overlapping loads and isShowingAd blocks
     * overlapping shows.
     */
    private class AppOpenAdManager {
         private AppOpenAd appOpenAd = null;
        private boolean isLoading = false;
        private boolean isShowingAd = false;

        /**
         * Epoch milliseconds feeding isAdFresh. lastShowTime starts at 0, so before the first show
         * the 20-second check always passes.
         */
        private long loadTime = 0;
        private long lastShowTime = 0;

    public AppOpenAdManager() {
    }
    private boolean isAdAvailable() {
             return appOpenAd != null && isAdFresh();
    }

        /** Time of the last ad request. */
        private long lastRequestTime = 0;

        /** Request an ad; with respectLimitation, requests within 30 seconds of the last one are skipped. */
        private void loadAd(Context context, ResultListener listener, boolean respectLimitation) {
            // A load in flight, or a usable ad already held, makes the call a no-op, so at most
            // one request runs at a time.
            if (isLoading || isAdAvailable())
                return;

            // Example: a last request at 100000 ms and a current time of 129000 ms give 29000 <=
            // 30000, so the call is skipped; at 131000 ms it goes ahead. Reloads after dismissal
            // or a show failure pass false and bypass this window.
            if (respectLimitation && (DateFormats.getCurrentTimeMillis() - lastRequestTime <= 30000)) {
                return; // NO to frequent ad requests
            }

            log(TMApplication.this, "$OAD loadAd START", 3);
            isLoading = true;
            AdRequest request = new AdRequest.Builder().build();

            // Stamped before the load completes, so a failed load still starts the 30-second
            // window.
            lastRequestTime = DateFormats.getCurrentTimeMillis();

            AppOpenAd.load(
                    context, "ca-app-pub-0000000000000000/0000000000", request,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            // The listener is the one passed to loadAd, so a tryShowAd caller
                            // hears both its immediate result and the later load outcome.
                            appOpenAd = ad;
                            isLoading = false;
                            loadTime = (new Date()).getTime();
                            listener.onResult(LoadResult.ON_AD_LOADED);
                            log(TMApplication.this, "$OAD OPENADD onAdLoaded", 3);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // appOpenAd is left unchanged; a later tryShowAd retries once the
                            // window allows.
                            isLoading = false;
                            listener.onResult(LoadResult.ON_AD_FAILED_TO_LOAD);
                            log(TMApplication.this, "$OAD onAdFailedToLoad=" + loadAdError.getMessage(), 3);
                        }
                    });
        }

        private void showAd(Activity activity) {
            // Results are only logged, since the foreground path has no caller waiting on them.
            tryShowAd(activity, new ResultListener() {
                @Override
                public void onResult(LoadResult result) {
                    log(TMApplication.this, "$OAD onShowAdComplete=", 3);
                }
            });
        }

        /** Show the ad if one isn't already showing. */
        private void tryShowAd(Activity activity, ResultListener listener) {

            // The listener can fire more than once per call, for example NOT_AD_AVAILABLE followed
            // by a load result, or ON_AD_PAUSE_LOAD followed by a dismissal or show-failure
            // result.
            log(TMApplication.this, "$OAD showAdIfAvailable START", 3);
            if (isShowingAd) {
                listener.onResult(LoadResult.ON_AD_IS_ALREADY_SHOWING);
                return;
            }

            if (!getConsentHelper().canRequestAds()) {
                listener.onResult(LoadResult.ON_AD_CAN_NOT_REQUEST_ADS);
            } else {
                Context context = getApplicationContext();
                // The else branch also runs when no ad is available but loading isn't allowed, so
                // no ad may be available below.
                if (!isAdAvailable() && MessageBuilder.canLoad(context)) {
                    // With no usable ad and loading allowed, this call only loads, subject to the
                    // 30-second window; showing happens on a later call.
                    listener.onResult(LoadResult.NOT_AD_AVAILABLE);
                    loadAd(activity, listener, true);
                } else {
                    // Reached when an ad is usable or loading is not allowed; ON_AD_PAUSE_LOAD is
                    // reported before it is known whether anything will be shown.
                    listener.onResult(LoadResult.ON_AD_PAUSE_LOAD);

                    // A stored value or special mode reported by PrefsUtils ends the flow here
                    // without showing anything.
                    if (PrefsUtils.hasStoredValue(activity)
                            || PrefsUtils.isSpecialMode(activity))
                        return;
                    Log.d("AppOpenAdManager", "Will show ad.");
                    log(TMApplication.this, "$OAD Will show ad", 3);

                    // Set the content callback.
                    if(!isAdAvailable()) {
                        // Reached when loading is not allowed and no usable ad is held.
                        listener.onResult(LoadResult.NOT_AD_AVAILABLE);
                        log(TMApplication.this, "$OAD NOT_AD_AVAILABLE=", 3);
                    } else {
                        appOpenAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Set the reference to null so isAdAvailable() returns false.
                                        appOpenAd = null;
                                        // Clearing isShowingAd lets the next tryShowAd proceed;
                                        // reloading with respectLimitation false fetches the next
                                        // ad right away.
                                        isShowingAd = false;
                                        listener.onResult(LoadResult.AD_DISMISSED_FULL_SCREEN_CONTENT);

                                        loadAd(activity, listener, false);
                                        log(TMApplication.this, "$OAD onAdDismissedFullScreenContent=", 3);
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        appOpenAd = null;
                                        isShowingAd = false;
                                        listener.onResult(LoadResult.AD_FAILED_TO_SHOW_FULL_SCREEN_CONTENT);

                                        loadAd(activity, listener, false);
                                        log(TMApplication.this, "$OAD onAdFailedToShowFullScreenContent=", 3);
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Because isAdFresh requires more than 20 seconds since
                                        // this stamp, the ad reloaded after dismissal stays
                                        // unusable until 20 seconds after this show.
                                        lastShowTime = (new Date()).getTime();
                                        log(TMApplication.this, "$OAD onAdShowedFullScreenContent=", 3);
                                    }
                                });

                        // Set before show, so a tryShowAd arriving while the ad is up gets
                        // ON_AD_IS_ALREADY_SHOWING and onActivityStarted stops updating
                        // currentActivity.
                        isShowingAd = true;
                        appOpenAd.show(activity);
                    }
                }
            }
        }

        /** Check if the loaded ad is still fresh and was not shown too recently. */
        private boolean isAdFresh() {
            // Example: an ad loaded 3 hours ago and last shown 30 seconds ago passes (10800000 <
            // 14400000 and 30000 > 20000); one last shown 15 seconds ago fails until 5 more
            // seconds pass.
            long diffFromLastLoad = (new Date()).getTime() - loadTime;
            long diffFromLastShow = (new Date()).getTime() - lastShowTime;
            return (diffFromLastLoad < (1000L * 3600L * 4)) // 4 hours
                    && (diffFromLastShow > (1000 * 20)); // 20 second
        }
    }////// inner class AppOpenAdManager

    /**
     * Returns null until onCreate assigns it.
     */
    public AdManager getConsentHelper() {
        return consentHelper;
    }

    /**
     * Does nothing if called before onCreate has created the ad manager.
     */
    public void showAdIfAvailable(Activity activity, final ResultListener listener) {
        if (adManager != null)
            adManager.tryShowAd(activity, listener);
    }
}
