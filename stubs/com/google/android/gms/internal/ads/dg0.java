// Stand-in for the mobile ads SDK, which no package registry here serves.
package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import ads.rewarded.RewardedLoadCallback;

/** The SDK's internal rewarded interstitial loader, as ads/rewarded/RewardedLoadTask calls it. */
public class dg0 {
    public dg0(Context context, String adUnitId) {
    }

    /** Every load reports no fill. */
    public void d(AdRequest request, RewardedLoadCallback callback) {
        callback.onAdFailedToLoad(LoadAdError.noFill());
    }
}
