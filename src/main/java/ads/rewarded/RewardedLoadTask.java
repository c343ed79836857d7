/*
 * Runnable that, when run, builds a dg0 from the stored context and ad unit id, then calls its d
 * method with request.a() and the stored callback. An IllegalStateException from either step is
 * passed to bd0.c(context).a under the label "RewardedInterstitialAd.load" instead of escaping
 * run.
 */
package ads.rewarded;

import android.content.Context;

import com.google.android.gms.internal.ads.bd0;
import com.google.android.gms.internal.ads.dg0;

import com.google.android.gms.ads.AdRequest;

final class RewardedLoadTask implements Runnable {
    private final Context context;
    private final String adUnitId;
    private final AdRequest request;
    private final RewardedLoadCallback callback;

    RewardedLoadTask(Context context, String adUnitId, AdRequest request, RewardedLoadCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            dg0 ad = new dg0(context, adUnitId);
            ad.d(request.a(), callback);
        } catch (IllegalStateException e) {
            bd0.c(context).a(e, "RewardedInterstitialAd.load");
        }
    }
}
