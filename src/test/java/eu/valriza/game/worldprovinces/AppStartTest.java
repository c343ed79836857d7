package eu.valriza.game.worldprovinces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.util.GameDbQueries;

/**
 * The app as the launcher starts it: TMApplication, then MainActivity. Also the README's start
 * command (mvn -q test -Dtest=AppStartTest), which prints the first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void freshStartOffersOnlyStartAndTheMenuButtonBuildsTheData() throws Exception {
        MainActivity activity = launch().get();
        idle(0);
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        System.out.println("First screen: " + activity.getTitle() + ", drawer: " + visible(drawer));
        assertTrue(drawer.findItem(R.id.nav_start).isVisible());
        assertFalse(drawer.findItem(R.id.nav_all).isVisible());
        // the banner fails with no fill: its own container hides, the rest of the screen stays
        assertEquals(View.GONE, activity.findViewById(R.id.mainlayout).getVisibility());
        assertTrue(activity.findViewById(R.id.toolbar).isShown());
        assertTrue(activity.findViewById(R.id.fragment_container).isShown());

        buildData(activity);

        assertTrue(GameDbQueries.isDataVersionCurrent(activity.application));
        assertTrue(drawer.findItem(R.id.nav_all).isVisible());
        assertFalse(drawer.findItem(R.id.nav_start).isVisible());
        assertTrue(activity.findViewById(R.id.fragment_container).isShown());
    }

    /** Starts the app as a device does: it has an Android ID, which the consent flow hashes. */
    public static ActivityController<MainActivity> launch() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Starts the app and builds its data as a user does: drawer Start, then the menu button. */
    public static MainActivity startWithData() throws InterruptedException {
        MainActivity activity = launch().get();
        buildData(activity);
        return activity;
    }

    static void buildData(MainActivity activity) throws InterruptedException {
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        activity.onNavigationItemSelected(drawer.findItem(R.id.nav_start));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(ViewIds.menuButton).performClick();
        for (int i = 0; i < 100 && !GameDbQueries.isDataVersionCurrent(activity.application); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        idle(300);
    }

    /** Lets worker threads finish and runs what they posted to the main thread. */
    public static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String visible(Menu menu) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) s.append(menu.getItem(i).getTitle()).append("; ");
        }
        return s.toString();
    }
}
