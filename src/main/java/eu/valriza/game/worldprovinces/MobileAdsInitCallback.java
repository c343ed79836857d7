package eu.valriza.game.worldprovinces;

import t2.b_2;
import t2.c_2;

/**
 * Runs once the SDK reports that initialization has finished.
 */
class MobileAdsInitCallback implements c_2 {
    final AdManager adManager;

    MobileAdsInitCallback(final AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void a(b_2 initializationStatus) {
       
        AdManager.logAdMessage(
            adManager,
            "$TECH ADM onInitializationComplete=1",
            4
        );

        // View work is moved to the main thread. The activity is read at callback time, so it is
        // the one most recently set.
        AdManager.getActivity(adManager).runOnUiThread(() -> {
            AdManager.createBannerAdSafely(adManager,false);
            adManager.loadBannerAd();
            AdManager.requestInterstitial(adManager);
            AdManager.logAdMessage(
                adManager,
                "$TECH ADM onInitializationComplete and createAdMobBaner",
                4
            );
        });
    }
}
