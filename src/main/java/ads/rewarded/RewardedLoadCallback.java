package ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

/**
 * Receives the result of a RewardedLoadTask load.
 */
public abstract class RewardedLoadCallback {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
