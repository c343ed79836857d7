/*
 * Receives the result of the InterstitialAd.load call started in AdManager.loadInterstitial and
 * writes it into that manager through its package-level static accessors. A failure clears the
 * stored ad, marks FAILED_TO_LOAD and reports B_NOT_FILLED. A success stores the ad, marks LOADED,
 * increments the load count, stamps the load time and reports A_LOADED, so the next
 * showInterstitial call can display it.
 */
package eu.valriza.game.worldprovinces;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import ads.StateChange;
import ads.StateEvent;

import app.util.DateFormats;

class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    final AdManager adManager;

    InterstitialLoadCallback(final AdManager adManager) { this.adManager = adManager; }

    @Override
    public void onAdFailedToLoad(LoadAdError interstitialLoadError) {
        // Clearing the stored ad makes the next showInterstitial request a new load rather than
        // show an older ad.
        AdManager.setInterstitialAd(adManager, null);
        AdManager.setInterstitialStatus(
            adManager,
            AdManager.InterstitialStatus.FAILED_TO_LOAD
        );
        AdManager.notifyAdEventStatic(adManager, StateEvent.C_SCREEN, StateChange.B_NOT_FILLED, "");
    }

    @Override
    public void onAdLoaded(InterstitialAd loadedAd) {
        onInterstitialLoaded(loadedAd);
    }

    public void onInterstitialLoaded(InterstitialAd loadedInterstitialAd) {
        AdManager.setInterstitialAd(adManager, loadedInterstitialAd);
        AdManager.setInterstitialStatus(
            adManager,
            AdManager.InterstitialStatus.LOADED
        );
        AdManager.setInterstitialLoadCount(adManager, AdManager.getInterstitialLoadCount(adManager) + 1);
        AdManager.setInterstitialLoadedTime(adManager, DateFormats.getCurrentTimeMillis());
        AdManager.notifyAdEventStatic(adManager, StateEvent.C_SCREEN, StateChange.A_LOADED, "");
    }
}
