/*
 * Robolectric tests that open the about, settings and status screens from the drawer and check
 * what they show or store. Each test starts its own activity through AppStartTest.startWithData,
 * picks a drawer item with MainActivityTest.select, then reads views, preferences or the shadow
 * framework. The tests share no state.
 */
package eu.valriza.game.worldprovinces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.settings.PrefsStore;

/** About, settings and status screens, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    @Test
    public void aboutShowsTheVersionAndTheChangelogAndOpensTheStorePage() throws Exception {
        MainActivity activity = AppStartTest.startWithData();
        MainActivityTest.select(activity, R.id.nav_about);
        // The about text carries both the version line and the changelog, so each check searches
        // the whole string and prints it when it fails.
        String text = ((TextView) activity.findViewById(ViewIds.aboutText)).getText().toString();
        assertTrue(text, text.contains("Version: 1.0 (1)"));
        assertTrue(text, text.contains("*  v1 (First release)"));

        // a device with a store app answers the market link
        Intent store = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=eu.valriza.game.worldprovinces"));
        // The shadow package manager resolves the market link only after this fake store activity
        // is registered for that exact intent.
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "store";
        storeApp.activityInfo.name = "store.Details";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        activity.findViewById(ViewIds.rowStore).performClick();
        // Only the Uri is compared, so the check holds whichever component the started intent
        // names.
        assertEquals(store.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void aSettingsChangeIsStoredAndALanguageChangeWarns() throws Exception {
        MainActivity activity = AppStartTest.startWithData();
        MainActivityTest.select(activity, R.id.nav_settings);
        SettingsFragment settings = (SettingsFragment) MainActivityTest.current(activity);
        PrefsStore prefs = new PrefsStore(activity);
        // Export starts off, so the check after the click shows the click switched it on rather
        // than finding it already set.
        assertFalse(prefs.getBooleanPref(PrefsStore.exportDatabase));

        Preference export = settings.findPreference(PrefsStore.exportDatabase);
        export.performClick();
        assertTrue(prefs.getBooleanPref(PrefsStore.exportDatabase));

        ListPreference flags = settings.findPreference(PrefsStore.scaleFlag);
        // Setting the value directly triggers storing and the summary update without opening the
        // list dialog.
        flags.setValue("150");
        // The fallback "0" would be returned if nothing were stored, so a match proves "150" was
        // written.
        assertEquals("150", prefs.getStringPref(PrefsStore.scaleFlag, "0"));
        assertEquals("Zoom 1.5", flags.getSummary().toString());

        ListPreference language = settings.findPreference(PrefsStore.languageList);
        language.setValue("de");
        // The fallback "#" likewise proves that "de" was stored.
        assertEquals("de", prefs.getStringPref(PrefsStore.languageList, "#"));
        // This is the most recently shown dialog, which should be the warning raised by the
        // language change.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(ResourceIds3.languageChangeMessage),
                shadowOf(warning).getMessage().toString());
    }

    @Test
    public void theStatusScreenListsLogEntriesByLevel() throws Exception {
        MainActivity activity = AppStartTest.startWithData();
        // The entries get levels 1 and 2, so the level filter below has one entry to keep and one
        // to drop.
        activity.application.getGameState().addLogEntry("first kind entry", 1);
        activity.application.getGameState().addLogEntry("second kind entry", 2);
        MainActivityTest.select(activity, R.id.nav_tutorial);
        TextView status = activity.findViewById(ViewIds.statusText);
        assertTrue(status.getText().toString().contains("first kind entry"));
        assertTrue(status.getText().toString().contains("second kind entry"));

        // After the level button, the level-1 entry stays and the level-2 entry is gone.
        activity.findViewById(ViewIds.levelButton).performClick();
        assertTrue(status.getText().toString().contains("first kind entry"));
        assertFalse(status.getText().toString().contains("second kind entry"));

        activity.findViewById(ViewIds.clearButton).performClick();
        assertEquals("", status.getText().toString());
    }
}
