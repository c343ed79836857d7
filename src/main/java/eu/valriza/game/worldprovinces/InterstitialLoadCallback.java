package eu.valriza.game.worldprovinces;

import a3.a_2;
import a3.b_2;

import ads.StateChange;
import ads.StateEvent;

import app.util.DateFormats;

/**
 * Receives the result of one interstitial load and stores it on the AdManager through its static
 * accessors.
 */
class InterstitialLoadCallback extends b_2 {
    final AdManager adManager;

    InterstitialLoadCallback(final AdManager adManager) { this.adManager = adManager; }

    @Override
    public void a(n2.m_2 interstitialLoadError) {
        // Clearing the ad makes the next showInterstitial attempt a new load instead of showing an
        // earlier one.
        AdManager.setInterstitialAd(adManager, null);
        AdManager.setInterstitialStatus(
            adManager,
            AdManager.InterstitialStatus.FAILED_TO_LOAD
        );
        AdManager.notifyAdEventStatic(adManager, StateEvent.C_SCREEN, StateChange.B_NOT_FILLED, "");
    }

    @Override
    public void b(Object loadedAd) {
        // The loaded object must be an a_2; any other type throws ClassCastException here.
        onInterstitialLoaded((a_2) loadedAd);
    }

    public void onInterstitialLoaded(a_2 loadedInterstitialAd) {
        AdManager.setInterstitialAd(adManager, loadedInterstitialAd);
        AdManager.setInterstitialStatus(
            adManager,
            AdManager.InterstitialStatus.LOADED
        );
        // Counts every successful load. logAdStatistics reports it as SGL_OK.
        AdManager.setInterstitialLoadCount(adManager, AdManager.getInterstitialLoadCount(adManager) + 1);
        AdManager.setInterstitialLoadedTime(adManager, DateFormats.getCurrentTimeMillis());
        AdManager.notifyAdEventStatic(adManager, StateEvent.C_SCREEN, StateChange.A_LOADED, "");
    }
}
