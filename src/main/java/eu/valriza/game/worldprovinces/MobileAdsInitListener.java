/*
 * Receives the completion notice of the ads SDK initialization started in TMApplication.onCreate
 * and writes it to the game log under logger id 4.
 */
package eu.valriza.game.worldprovinces;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

class MobileAdsInitListener implements OnInitializationCompleteListener {

    final TMApplication application;

    MobileAdsInitListener(TMApplication application) {

        this.application = application;
    }

    @Override
    public void onInitializationComplete(InitializationStatus status) {

        TMApplication.log(application, "$TECH TMA MobileAds.initialize Complete=", 4);
    }
}
