// Stand-in for the mobile ads SDK, which no package registry here serves.
package com.google.android.gms.ads;

public class AdRequest {
    /** The request the SDK's internal loaders take (ads/rewarded/RewardedLoadTask). */
    public AdRequest a() {
        return this;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
