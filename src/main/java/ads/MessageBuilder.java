package ads;

import android.app.Activity;
import android.content.Context;

import app.settings.PrefsStore;
import app.util.AppMethods;
import app.util.DateFormats;

/**
 * Ad timing kept in the preferences: the banner size last used and the time the last
 * interstitial was shown.
 */
public abstract class MessageBuilder {

    /**
     * Text to show when the app resumes; empty means nothing to show.
     */
    public static String build(Boolean adsEnabled) {
        return "";
    }

    /**
     * An app-open ad is requested only while a network is available.
     */
    public static boolean canLoad(Context context) {
        return AppMethods.isNetworkAvailable(context);
    }

    public static void saveBannerSizeType(Activity activity, int bannerSizeType) {
        new PrefsStore(activity).setIntPref(PrefsStore.admobBannerLastSeen, bannerSizeType);
    }

    /**
     * True when more than interval ms have passed since the last interstitial was shown (or
     * always, with force). None shown yet reads as time 0, so the first one is due.
     */
    public static boolean isScreenAdDue(Context context, boolean force, long interval) {
        long lastSeen = new PrefsStore(context).getLongPref(PrefsStore.admobLastSeen);
        return force || (DateFormats.getCurrentTimeMillis() - lastSeen) > interval;
    }

    public static void markScreenAdShown(Activity activity) {
        new PrefsStore(activity).setLongPref(PrefsStore.admobLastSeen, DateFormats.getCurrentTimeMillis());
    }
}
