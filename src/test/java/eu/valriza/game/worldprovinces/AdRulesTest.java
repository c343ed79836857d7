package eu.valriza.game.worldprovinces;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.provider.Settings;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import ads.StateChange;
import ads.StateEvent;
import app.settings.PrefsStore;
import app.util.DateFormats;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    @Test
    public void interstitialRequestsAreGatedByTheLastRequestAndTheLastShownAd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A device has an Android ID; the consent flow hashes it (Robolectric has none by default).
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");

        // None shown yet: the consent flow starts ads twice, the 15 s gate lets one request out.
        assertEquals(1, interstitialRequests(activity));

        // One shown a moment ago: none is requested for 30 minutes.
        new PrefsStore(activity).setLongPref(PrefsStore.admobLastSeen, DateFormats.getCurrentTimeMillis());
        assertEquals(0, interstitialRequests(activity));
    }

    private static int interstitialRequests(Activity activity) {
        AtomicInteger requests = new AtomicInteger();
        AdManager ads = new AdManager();
        ads.setEventListener((event, change) -> {
            if (event == StateEvent.C_SCREEN && change == StateChange.D_LOAD) {
                requests.incrementAndGet();
            }
        });
        ads.initialize(activity, null, new RelativeLayout(activity), false, 1);
        return requests.get();
    }
}
