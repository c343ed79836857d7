// Stand-in for the mobile ads SDK, which no package registry here serves.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** What every load of this stand-in reports. */
    public static LoadAdError noFill() {
        return new LoadAdError("No fill.");
    }

    public LoadAdError(String message) {
        super(message);
    }
}
