// Stand-in for the mobile ads SDK, which no package registry here serves.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** An empty view; every load reports no fill to the listener. */
public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(LoadAdError.noFill());
        }
    }

    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
