package eu.valriza.game.worldprovinces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * App-open ads follow the process lifecycle. That is one per process, and a shared test sandbox
 * keeps it with the applications of earlier tests, so this test has a sandbox of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "androidx.lifecycle")
public class AppOpenAdTest {

    @Test
    public void theProcessComingToTheForegroundRequestsAnAppOpenAd() throws Exception {
        // a device starts the manifest's providers with the process; Robolectric on first use
        RuntimeEnvironment.getApplication().getContentResolver()
                .getType(Uri.parse("content://eu.valriza.game.worldprovinces.lifecycle-process"));
        ActivityController<MainActivity> app = AppStartTest.launch();
        AppStartTest.idle(0);
        String log = app.get().application.getGameState().formatLog(3);
        assertEquals(1, log.split("loadAd START", -1).length - 1);
        assertTrue(log.contains("onAdFailedToLoad=No fill."));

        // back to the app: it tries again (the request itself waits 30 s after the last one)
        app.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        app.restart().resume();
        log = app.get().application.getGameState().formatLog(3);
        assertEquals(2, log.split("showAdIfAvailable START", -1).length - 1);
    }
}
