// Stand-in for the mobile ads SDK, which no package registry here serves.
package com.google.android.gms.internal.ads;

import android.content.Context;

/** The SDK's internal error reporter, as ads/rewarded/RewardedLoadTask calls it: reports nothing. */
public class bd0 {
    public static bd0 c(Context context) {
        return new bd0();
    }

    public void a(Throwable error, String where) {
    }
}
