/*
 * Robolectric tests of MainActivity's drawer: which fragment class each item shows, how back
 * presses move between screens and finish the activity, how the confirmation dialog behaves after
 * a cancel, and how export, import and restore act on the database file, compared byte for byte.
 * Every step goes through select, which picks a drawer item and then runs AppStartTest.idle(0),
 * and through confirm, which requires the framework dialog fragment tagged dialog to exist before
 * pressing its positive button. current finds the shown screen by the fragment_const tag. The
 * static helpers select, current, confirm and importFile are package-visible.
 */
package eu.valriza.game.worldprovinces;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import app.settings.PrefsStore;
import app.util.GameDbQueries;

/** The drawer, back navigation and the database file jobs of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachDrawerItemOpensItsScreen() throws Exception {
        MainActivity activity = AppStartTest.startWithData();
        int[][] items = {{R.id.nav_all, 10}, {R.id.nav_provinces, 1}, {R.id.nav_edit_provinces, 40},
                {R.id.nav_about, 20}, {R.id.nav_edit, 21}, {R.id.nav_settings, 22}, {R.id.nav_start, 24}};
        // Classes are matched to the items above by index, so both arrays must stay in the same
        // order.
        Class<?>[] screens = {ProvinceListFragment2.class, ProvinceListFragment.class, WorldMapFragment.class,
                AboutFragment.class, ProvinceGridFragment.class, SettingsFragment.class, MenuFragment.class};
        for (int i = 0; i < items.length; i++) {
            select(activity, items[i][0]);
            assertEquals(screens[i], current(activity).getClass());
        }
    }

    @Test
    public void backGoesToThePagesListAndTwoQuickPressesExit() throws Exception {
        MainActivity activity = AppStartTest.startWithData();
        select(activity, R.id.nav_about);
        // Back from About leads to the pages list, not to the previous drawer screen.
        activity.onBackPressed();
        AppStartTest.idle(0);
        assertEquals(ProvinceListFragment2.class, current(activity).getClass());

        // On the pages list a single back press leaves the activity running, and a second one
        // straight after it finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCancelledConfirmationLetsTheNextOneShow() throws Exception {
        MainActivity activity = AppStartTest.startWithData();
        select(activity, R.id.nav_privacy);
        // Cancelling, rather than pressing a button, must still remove the dialog fragment, or the
        // second selection would find no new dialog.
        ShadowAlertDialog.getLatestDialog().cancel();
        AppStartTest.idle(0);
        assertNull(activity.getFragmentManager().findFragmentByTag("dialog"));
        select(activity, R.id.nav_privacy);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void exportIsRefusedWhileTheSettingIsOff() throws Exception {
        MainActivity activity = AppStartTest.startWithData();
        select(activity, R.id.nav_export);
        // With the export setting at its default, the item shows no confirmation and no Exp folder
        // is created.
        assertNull(activity.getFragmentManager().findFragmentByTag("dialog"));
        assertFalse(new File(activity.getFilesDir(), "Exp").exists());
    }

    @Test
    public void exportThenImportThenRestoreRoundTripTheDatabaseFile() throws Exception {
        MainActivity activity = AppStartTest.startWithData();
        // commit writes the setting before the export is picked, so the export sees it on.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(PrefsStore.exportDatabase, true).commit();
        File db = activity.getDatabasePath("worldprovincesdb");

        select(activity, R.id.nav_export);
        confirm(activity);
        File[] exported = new File(activity.getFilesDir(), "Exp").listFiles();
        assertEquals(1, exported.length);
        // The single exported file must be an exact copy of the live database.
        assertArrayEquals(Files.readAllBytes(db.toPath()), Files.readAllBytes(exported[0].toPath()));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share is sent through a chooser whose wrapped intent is ACTION_SEND_MULTIPLE.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());

        int pages = GameDbQueries.listByCode(activity.application, 0).size();
        // A page is added after the export so that the live file differs from it, and changed
        // records those bytes for the checks below.
        GameDbQueries.createPage(activity.application, "Second map");
        byte[] changed = Files.readAllBytes(db.toPath());

        // a picked file that breaks off after its first 5000 bytes leaves the database as it was
        Uri broken = Uri.parse("content://files/broken.db");
        // The stream returns 5000 zero bytes and then throws IOException on every later read.
        shadowOf(activity.getContentResolver()).registerInputStream(broken, new InputStream() {
            int left = 5000;
            @Override public int read() throws IOException {
                if (left-- <= 0) throw new IOException("connection lost");
                return 0;
            }
        });
        importFile(activity, broken);
        // The failed import must leave the file byte-identical to changed.
        assertArrayEquals(changed, Files.readAllBytes(db.toPath()));

        importFile(activity, Uri.fromFile(exported[0]));
        assertArrayEquals(Files.readAllBytes(exported[0].toPath()), Files.readAllBytes(db.toPath()));
        // Importing the export brings the page count back to what it was before the added page.
        assertEquals(pages, GameDbQueries.listByCode(activity.application, 0).size());

        select(activity, R.id.nav_restore);
        confirm(activity);
        // Restore brings back the file as it was before the last import, so the added page is
        // counted again.
        assertArrayEquals(changed, Files.readAllBytes(db.toPath()));
        assertEquals(pages + 1, GameDbQueries.listByCode(activity.application, 0).size());
    }

    /** Picks a file through the drawer's import and confirms it. */
    static void importFile(MainActivity activity, Uri file) throws InterruptedException {
        select(activity, R.id.nav_import);
        // Import must start an ACTION_GET_CONTENT picker; receiveResult answers it with RESULT_OK
        // and the uri, as if a file had been picked.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        AppStartTest.idle(0);
        confirm(activity);
    }

    static void select(MainActivity activity, int itemId) throws InterruptedException {
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        activity.onNavigationItemSelected(drawer.findItem(itemId));
        AppStartTest.idle(0);
    }

    static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("fragment_const");
    }

    /** Presses the positive button of the confirmation dialog that MainActivity shows. */
    static void confirm(MainActivity activity) throws InterruptedException {
        // Fails at once if no confirmation dialog fragment is showing, so a missing dialog is
        // reported here, not as a failed file check later.
        assertNotNull(activity.getFragmentManager().findFragmentByTag("dialog"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStartTest.idle(0);
    }
}
