/*
 * Completion listener passed to MobileAds.initialize by AdManager.configureAdMobSdk; the
 * initialization status it receives is not inspected. Because initialization was started on a
 * worker thread, the callback switches to the UI thread, reuses or builds the banner view, loads
 * it and requests the first interstitial.
 */
package eu.valriza.game.worldprovinces;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

class MobileAdsInitCallback implements OnInitializationCompleteListener {
    final AdManager adManager;

    MobileAdsInitCallback(final AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
       
        AdManager.logAdMessage(
            adManager,
            "$TECH ADM onInitializationComplete=1",
            4
        );

        // The activity is read when the callback fires, so an activity swapped in through
        // setActivity or resumeBanner during initialization is the one used.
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
