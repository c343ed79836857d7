/*
 * Runs the game's single-activity UI, with one fragment at a time in the fragment container under
 * a shared tag. Every screen change goes through openScreenWithOptions, which maps an integer
 * screen id to a fragment. Fragments and background work call back through messageHandler, whose
 * IncomingHandlerCallback turns message codes into screen changes, confirmation dialogs,
 * progress-bar updates and ad-consent calls. showMessageDialog builds a confirmation dialog from
 * an action code, and the chosen button comes back through handleDialogAction, onDialogDismissed
 * or onDialogOtherAction. Those callbacks run database export, import and backup restore, and
 * delete, reset or duplicate pages. The current screen and selected ids are written to PrefsStore
 * on pause and configuration change and read back by restoreSavedScreen before the layout is
 * rebuilt.
 */
package eu.valriza.game.worldprovinces;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.google.android.material.navigation.NavigationView;

import ads.MessageBuilder;
import ads.StateChange;
import ads.StateEvent;
import database.CountryRecord;
import database.Province;
import database.ProvinceRecord;
import eu.valriza.game.worldprovinces.dialogs.DialogChoice;
import eu.valriza.game.worldprovinces.dialogs.TutorialDialog;
import eu.valriza.game.worldprovinces.dialogs.TutorialItem;
import app.game.state.KeyValue;
import app.game.state.TimedEvent;
import app.game.state.TutorialManager;
import app.settings.LocaleHelper;
import app.settings.PrefsStore;
import app.util.AppMethods;
import app.util.ConfirmDialog;
import app.util.DateFormats;
import app.util.GameDbQueries;
import app.util.PrefsUtils;
import app.util.StoragePermissions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, AdManager.AdEventListener {

    /**
     * Tag under which the one visible fragment is added. getCurrentFragment and
     * removeCurrentFragment look the fragment up by this tag, so a new screen always takes the
     * place of the old one rather than stacking on it.
     */
    String fragmentTag = "fragment_const";
    /**
     * Holds the confirmation dialog while it is open. showMessageDialog creates a new dialog only
     * while this is null, so a request made while one is still showing is dropped. The three
     * dialog callbacks set it back to null.
     */
    DialogFragment dialogFragment = null;
    public TMApplication application;
    /**
     * Created at the very start of onCreate and set to null again in onDestroy. Every preference
     * read or write in this class goes through it except the raw SharedPreferences file used for
     * acceptance and referrer times.
     */
    public PrefsStore preferences = null;

    public RelativeLayout rootLayout = null;
    private ProgressBar progressBar = null;

    /**
     * Time of the last back press that only showed the exit toast. onBackPressed compares the next
     * press against it to decide whether to leave the activity.
     */
    private long lastBackPressTime;

    /**
     * Set once onCreate or onResume has finished building the layout and screen. The next onResume
     * then skips its own rebuild and clears the flag. onRestart clears it so that returning from
     * the background rebuilds everything.
     */
    private boolean setupDone = false;

    /**
     * Integer id of the screen now shown, as interpreted by openScreenWithOptions. 0 is treated as
     * 30. The value survives restarts through savePreferences and loadPreferences.
     */
    private int screen = 0;
    /**
     * Screen shown before the last change. openScreen overwrites it with the old value of screen
     * on every call. handleBackNavigation returns to it when it is 1 or 40.
     */
    private int previousScreen = 0;
    /**
     * Id of the CountryRecord used as the page for screen 30. 0 means no page is chosen yet, and
     * openScreenWithOptions then picks the first page or creates one. Page delete, reset and
     * duplicate set it back to 0.
     */
    private long selectedProvinceId = 0;
    /**
     * Stored and reloaded together with screen and selectedProvinceId under its own preference
     * key.
     */
    private long selectedCountryId = 0;

    /**
     * Content URI chosen by one of the two pickers below. Dialog action 53 passes it to
     * importDatabase and clears it afterwards. Opening screen 2 hands it to ProvinceEditFragment
     * and clears it, so each picked file is used at most once.
     */
    private Uri importUri = null;

    /**
     * Trail of step markers such as 1 to 8, 6a to 6d and A to E, appended as setup advances. It is
     * shown in the feedback dialog when onCreate's navigation setup fails or onResume throws, so
     * the last marker tells how far setup got.
     */
    private String traceLog = "0";
    /**
     * Message of an exception caught in onCreate. It is shown only as part of a later feedback
     * dialog, since onCreate itself swallows the exception.
     */
    private String errorTrace = "0";

    /**
     * Receives the file picked through launchFilePicker. The file is not imported yet: only its
     * URI is kept, and dialog 53 asks for confirmation. The copy happens later in
     * handleDialogAction when that dialog is accepted.
     */
    ActivityResultLauncher<Intent> importLauncher = this.registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult activityResult) {
                    // A cancelled picker gives a null Intent or a result code other than
                    // RESULT_OK; both leave importUri unchanged and show nothing.
                    Intent data = activityResult.getData();
                    if ((data != null) && (activityResult.getResultCode() == RESULT_OK)) {
                        try {
                            importUri = data.getData();
                            showMessageDialog(53, null);
                        } catch (Exception e) {
                            // Intentionally ignored.
                        }
                    }
                }
            });

    /**
     * Started by handler message 25 with an image type filter. It only stores the URI, which the
     * next opening of screen 2 passes to ProvinceEditFragment.
     */
    ActivityResultLauncher<Intent> pickImageLauncher = this.registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult activityResult) {
                    Intent data = activityResult.getData();
                    if ((data != null) && (activityResult.getResultCode() == RESULT_OK)) {
                        try {
                            importUri = data.getData();
                        } catch (Exception e) {
                            // Intentionally ignored.
                        }
                    }
                }
            });

    /**
     * Built at construction with the looper of the thread that creates the activity, so every
     * message runs on that thread. This handler is given to the config manager, the application,
     * the fragments and the tutorial dialog so they can drive this activity.
     */
    Handler messageHandler = new Handler(new IncomingHandlerCallback());

    private void reloadControls()
    {
        loadControls();
    }

    /**
     * Used after the database file has been replaced by import or restore. It drops the data
     * loaded from the old file, hands the handler back to the application and opens the list
     * screen 10.
     */
    private void reloadGameData()
    {
        application.getConfigManager().resetData(true);
        application.dispatchActivityMessage(this, messageHandler);
        openScreen(10, null,
                true, true, 12);
    }

    /**
     * Changes visibility only if the menu contains the id, so a layout without that item is left
     * untouched instead of throwing.
     */
    private void setMenuItemVisible(Menu menu, int itemId, boolean visible) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    private void setNavItemVisible(NavigationView navigationView, int itemId, boolean visible) {
        MenuItem item = navigationView.getMenu().findItem(itemId);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    /**
     * Stamps the event with the current time in the shared game state. isTrackingEnabled later
     * reads back from that same state.
     */
    private void recordEvent(TimedEvent.eventType eventType) {
        application.getGameState().addEvent(DateFormats.getCurrentTimeMillis(), eventType);
    }

    /**
     * Gate used before export, import and restore, read from the exportDatabase boolean
     * preference. When the preference is false a warning is shown, and the caller must stop
     * because false is returned.
     */
    private boolean ensureAccess() {
        boolean canContinue = preferences.getBooleanPref(PrefsStore.exportDatabase);
        if (!canContinue) {
            AppMethods.showMessageDialog(this,
                    getResources().getString(R.string.titleWarning),
                    getResources().getString(R.string.messageNoAccess));
        }
        return canContinue;
    }

    /**
     * The copy uses a 4096-byte buffer and stops when read returns 0 or -1. A 10000-byte stream is
     * written as 4096 + 4096 + 1808 bytes. The caller still owns inputStream and must close it.
     * Errors are printed and the partly written file is deleted.
     */
    public static void copyStreamToFile(InputStream inputStream, File outputFile) {
        try (OutputStream out = new FileOutputStream(outputFile)) {
            byte[] buf = new byte[4096];
            int len;
            while ((len = inputStream.read(buf))>0) {
                out.write(buf,0,len);
            }
            out.flush();
        }catch (Exception e) {
            e.printStackTrace();
            outputFile.delete();
        }
    }

    /**
     * Copies the live database file into files/Exp under a timestamped name, then offers it
     * through a share chooser. The success dialog shows the full path of the copy.
     */
    private void exportDatabase() {
        try {
            File privateDir = new File(getFilesDir(), "");
            File sd = Environment.getDataDirectory();

            if (privateDir.canWrite()) {
                // The fixed path below is the databases directory only for the device's first
                // user; the file itself is taken from getDatabasePath.
                String currentDBPath = "//data//" + "eu.valriza.game.worldprovinces" + "//databases//" + "worldprovincesdb";
                File currentDB = getDatabasePath("worldprovincesdb");

                // The hh field is the 12-hour clock with no AM/PM marker.
                String dateInfo = DateFormats.formatNow("yyyy-MM-dd_hh-mm-ss");
                String fileName = "db_export_" + dateInfo + ".db";

                File directory = new File(privateDir, "/Exp");
                if (!(directory.exists()))
                    directory.mkdirs();

                File backupDB = new File(directory, fileName);

                // Every plain file already in Exp is deleted before the copy, so the folder keeps
                // only the export made now; subfolders are left alone.
                File[] files = directory.listFiles();
                for (File file : files) {
                    if (!file.isDirectory()) {
                        file.delete();
                    }
                }

                String message;

                // The folder has just been emptied, so this branch is reached only if deleting a
                // file of the same name failed.
                if (backupDB.exists()) {
                    AppMethods.showMessageDialog(this,
                            getResources().getString(R.string.titleError),
                            getResources().getString(R.string.messageFileExists));
                } else {
                    // transferFrom copies src.size() bytes starting at position 0, which is the
                    // whole database file as it stands at this moment.
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();

                    Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Your subject");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Your message");

                    ArrayList<Uri> uriArrayList = new ArrayList<>();
                    // The authority must match the FileProvider declared for the app, and the file
                    // must lie under a path that provider exposes. Otherwise getUriForFile throws
                    // and the catch shows the exception text as an export error.
                    Uri uri = FileProvider.getUriForFile(
                            this, "eu.valriza.game.worldprovinces.fileprovider",
                            backupDB);
                    uriArrayList.add(uri);

                    sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArrayList);
                    // The receiving app gets read access only to the content URIs in this Intent,
                    // through this flag; without it the chooser targets could not open the file.
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(Intent.createChooser(sendIntent, "Share..."));

                    message = backupDB.toString();
                    AppMethods.showMessageDialog(this, "Export OK", message);
                }
            } else {
                String message = "cannotWriteANY";
                AppMethods.showMessageDialog(this, "Export IMPOSSIBLE", message);
            }
        } catch (Exception e) {
            AppMethods.showMessageDialog(this, "Export Error", e.toString());
        }
    }

    /**
     * Entry point once the data version is current, called from onResume and handler message 201.
     * It shows the rate prompt, starts the one-time referrer check, rebuilds the drawer and opens
     * the saved screen without clearing it or changing previousScreen.
     */
    private void startMainScreen()
    {
        AppMethods.maybeShowRatePrompt(this);

        // Install Referrer API.
        trackInstallReferrer(this);

        // The start menu 24 and the unset value 0 both map to the map screen 30. Screen 31 maps to
        // the list 1, because screen 31 needs a record passed in to show anything. Example: a
        // saved screen of 24 opens 30, and a saved 31 opens 1.
        if ((screen == 0) || (screen == 24)) {
            screen = 30;
        }

        if (screen == 31) {
            screen = 1;
        }

        setupNavigation();
        openScreen(screen, null, false,
                false, 32);
    }

    /**
     * True or false as reported by the game state for recent second-type events.
     * onOptionsItemSelected uses it after recording such an event.
     */
    private boolean isTrackingEnabled() {
        return application.getGameState().hasRecentSecondEvent();
    }

    /**
     * Offers the two conquest tutorials as TutorialItems carrying their TutorialStep values. The
     * handler's message 45 branch is where a TutorialItem is handed to MapFragment.runTutorial.
     */
    private void showTutorialDialog() {
        ArrayList<TutorialItem> items = new ArrayList<>();
        items.add(new TutorialItem(
                TutorialManager.TutorialStep.TUTORIAL_CONQUERING_SINGLE_PROVINCE.getValue(),
                getApplicationContext().getResources().getString(R.string.tutorialSingleProvince)));
        items.add(new TutorialItem(
                TutorialManager.TutorialStep.TUTORIAL_CONQUERING_COUNTRY_PROVINCES.getValue(),
                getApplicationContext().getResources().getString(R.string.tutorialCountryProvinces)));

        TutorialDialog.show(this, items, messageHandler, 0);
    }

    /**
     * Returns the fragment under fragmentTag, or null when there is none or the lookup throws.
     */
    private Fragment getCurrentFragment() {
        try {
            return getSupportFragmentManager().findFragmentByTag(fragmentTag);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Replaces the live database with the file behind importUri. The file is first copied into
     * files/Imp, then the current database is saved as worldprovincesdb_backup, then the copy
     * overwrites the database. Any exception on the way is shown as an import error.
     */
    private void importDatabase(Uri importUri) {
        if (!ensureAccess()) {
            return;
        }

        try {
            File sd = Environment.getDataDirectory();
            String currentDBPath = "//data//" + "eu.valriza.game.worldprovinces" + "//databases//" + "worldprovincesdb";
            File currentDB = getDatabasePath("worldprovincesdb");

            File privateDir = new File(getFilesDir(), "");
            File importDir = new File(privateDir, "/Imp");
            if (!importDir.exists()) {
                importDir.mkdirs();
            }

            // Every plain file in Imp is removed first, including the previous backup. A new
            // backup is written from the current database below before it is overwritten, so
            // restoreBackup brings back the state from just before the most recent import that got
            // that far.
            File[] files = importDir.listFiles();
            for (File file : files) {
                if (!file.isDirectory()) {
                    file.delete();
                }
            }

            File importFile = new File(importDir, "worldprovincesdb_tmp");
            File backupFile = new File(importDir, "worldprovincesdb_backup");

            InputStream is = getContentResolver().openInputStream(importUri);

            if (importFile.exists()) {
                importFile.delete();
            }

            // copyStreamToFile catches its own exceptions and deletes a partly written file, so
            // the existence check below is the only sign that the copy happened.
            copyStreamToFile(is, importFile);
            is.close();

            // When the stream copy failed, copyStreamToFile deleted the partial file, so this
            // branch reports a missing file and the database stays untouched.
            if (!(importFile.exists())) {
                String message = getResources().getString(R.string.messageFileMissing);
                AppMethods.showMessageDialog(this,
                        getResources().getString(R.string.titleError), message);
            } else {
                if (backupFile.exists()) {
                    backupFile.delete();
                }

                // The channel named src is the output here: the current database is copied into
                // backupFile.
                FileChannel src = new FileOutputStream(backupFile).getChannel();
                FileChannel dst = new FileInputStream(currentDB).getChannel();
                src.transferFrom(dst, 0, dst.size());
                dst.close();
                src.close();

                // The imported copy now overwrites the database file in place. After this, only
                // restoreBackup can undo the import.
                src = new FileInputStream(importFile).getChannel();
                dst = new FileOutputStream(currentDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                dst.close();
                src.close();

                if (importFile.exists()) {
                    importFile.delete();
                }

                AppMethods.showMessageDialog(this, "Import OK", "");

                // Without this reload the screens would keep showing data read from the old
                // database.
                reloadGameData();
            }
        } catch (Exception e) {
            AppMethods.showMessageDialog(this, "Import Error", e.toString());
        }
    }

    /**
     * Accepts any MIME type, so the picker lists every file. The result arrives in importLauncher.
     */
    private void launchFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        importLauncher.launch(intent);
    }

    /**
     * Reads back the three values that savePreferences writes.
     */
    private void loadPreferences()
    {
        // Czytaj zapamietane.
        screen = preferences.getIntPref(PrefsStore.iFragmentActual);
        selectedProvinceId = preferences.getLongPref(PrefsStore.iFragmentIdParent);
        selectedCountryId = preferences.getLongPref(PrefsStore.iFragmentCountryEditMode);
    }

    /**
     * Wires the toolbar, drawer toggle and navigation listener, then decides which drawer items
     * are visible. Returns true only when no exception was thrown; onCreate shows a feedback
     * dialog otherwise. Each stage appends a marker to traceLog so a failure can be located.
     */
    private boolean setupNavigation()
    {
        boolean result = false;

        try {
            traceLog += "6a";

            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }

            traceLog += "6b";

            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if ((drawer != null) && (toolbar != null)) {
                ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                        this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                drawer.addDrawerListener(toggle);
                toggle.syncState();
            }

            traceLog += "6c";

            NavigationView navigationView = findViewById(R.id.nav_view);
            if (navigationView != null) {
                navigationView.setNavigationItemSelectedListener(this);
            }

            traceLog += "6d";

            // lastAction is cleared when no lastDisplay time was ever stored, or when it is more
            // than 150000 ms old. Example: a share 100000 ms ago keeps an "L" set by
            // onOptionsItemSelected, so the tutorial item below becomes visible. After 200000 ms
            // the "L" is wiped.
            long previousTime = preferences.getLongPref(PrefsStore.lastDisplay);
            if (previousTime == 0) {
                preferences.setStringPref(PrefsStore.lastAction, "");
            } else {
                long actualTime = DateFormats.getCurrentTimeMillis();
                long difference = actualTime - previousTime;
                if (difference > 150000) {
                    preferences.setStringPref(PrefsStore.lastAction, "");
                }
            }

            String lastAction = preferences.getStringPref(PrefsStore.lastAction, "");
            // The tutorial item is only ever made visible here, never hidden, so it stays as the
            // menu resource defines it when lastAction is not "L".
            if (lastAction.equals("L")) {
                setNavItemVisible(navigationView, R.id.nav_tutorial, true);
            }

            // nav_start appears only while the data version is not current; the other listed items
            // appear only while it is. Items not named here, such as help, tutorial and about,
            // keep their resource visibility.
            boolean isValidVersion = GameDbQueries.isDataVersionCurrent(application);

            setNavItemVisible(navigationView, R.id.nav_start, !isValidVersion);
            setNavItemVisible(navigationView, R.id.nav_all, isValidVersion);
            setNavItemVisible(navigationView, R.id.nav_provinces, isValidVersion);
            setNavItemVisible(navigationView, R.id.nav_edit_provinces, isValidVersion);
            setNavItemVisible(navigationView, R.id.nav_export, isValidVersion);
            setNavItemVisible(navigationView, R.id.nav_import, isValidVersion);
            setNavItemVisible(navigationView, R.id.nav_restore, isValidVersion);
            setNavItemVisible(navigationView, R.id.nav_edit, isValidVersion);
            setNavItemVisible(navigationView, R.id.nav_settings, isValidVersion);
            setNavItemVisible(navigationView, R.id.nav_privacy, isValidVersion);

            result = true;

        } catch (Exception e) {
            traceLog += e.getMessage();
        }

        return result;
    }

    /**
     * Called on every ad event. It redraws the map only when the current fragment is a
     * MapFragment, and does nothing for other screens.
     */
    private void refreshCurrentFragment() {
        try {
            Fragment currentFragment = getCurrentFragment();
            if ((currentFragment != null) && (currentFragment instanceof MapFragment)) {
                MapFragment mapFragment = (MapFragment)currentFragment;
                mapFragment.refreshMap(false, true);
            }
        } catch (Exception e) {
            // Intentionally ignored.
        }
    }

    /**
     * commitAllowingStateLoss lets this run from onPause and from openScreenWithOptions after the
     * state has been saved, where a plain commit could throw.
     */
    private void removeCurrentFragment()
    {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment currentFragment = fragmentManager.findFragmentByTag(fragmentTag);
            if (currentFragment != null) {
                fragmentManager.beginTransaction().remove(currentFragment).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            // Intentionally ignored.
        }
    }

    /**
     * Copies files/Imp/worldprovincesdb_backup, written by the last import, back over the live
     * database and reloads game data. It needs ensureAccess to pass, and it does nothing when the
     * files directory is not writable.
     */
    private void restoreBackup()
    {
        if (!ensureAccess()) {
            return;
        }

        try {
            File privateDir = new File(getFilesDir(), "");
            File sd = Environment.getDataDirectory();

            if (privateDir.canWrite()) {
                String currentDBPath = "//data//" + "eu.valriza.game.worldprovinces" + "//databases//" + "worldprovincesdb";
                File currentDB = getDatabasePath("worldprovincesdb");

                File importDir = new File(privateDir, "/Imp");
                File backupFile = new File(importDir, "worldprovincesdb_backup");

                String message;

                // A missing backup, for example when no import was ever done, only shows the
                // missing-file error.
                if (backupFile.exists()) {
                    FileChannel src = new FileInputStream(backupFile).getChannel();
                    FileChannel dst = new FileOutputStream(currentDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();

                    AppMethods.showMessageDialog(this, "Import OK", "");

                    reloadGameData();

                } else {
                    message = getResources().getString(R.string.messageFileMissing);
                    AppMethods.showMessageDialog(this,
                            getResources().getString(R.string.titleError), message);
                }
            }
        } catch (Exception e) {
            AppMethods.showMessageDialog(this, "Import Error", e.toString());
        }
    }

    /**
     * Persists the current screen and both selected ids. These are what restoreSavedScreen reads
     * after a configuration change or restart.
     */
    private void savePreferences()
    {
        preferences.setIntPref(PrefsStore.iFragmentActual, screen);
        preferences.setLongPref(PrefsStore.iFragmentIdParent, selectedProvinceId);
        preferences.setLongPref(PrefsStore.iFragmentCountryEditMode, selectedCountryId);

        // lastIdMapUsed is written only for a world id above 0, so an unloaded world does not
        // overwrite the last real one.
        if (application.getConfigManager().getData().getWorldId() > 0) {
            preferences.setLongPref(PrefsStore.lastIdMapUsed,
                    application.getConfigManager().getData().getWorldId());
        }
    }

    // Returns true when the back press was fully handled by a screen change.
    private boolean handleBackNavigation() {
        // The previousScreen test comes before the screen tests. Example: on screen 2 with
        // previousScreen 1, the first branch returns to 1 and false is returned. With
        // previousScreen 10 the screen 2 branch opens 1 and true is returned.
        boolean isValidVersion = GameDbQueries.isDataVersionCurrent(application);
        boolean result = false;
        boolean showAd = false;

        // Here and in the previousScreen 1 or 40 branch the screen still changes, but false is
        // returned, so onBackPressed goes on to its double-press exit check. On screen 10 nothing
        // changes and the exit check runs as well.
        if (!isValidVersion) {
            openScreen(24, null, true, true,
                    10);
        } else if ((previousScreen == 1)
                || (previousScreen == 40)) {
            showAd = true;
            openScreen(previousScreen, null, true, true,
                    8);
        } else if (screen == 31) {
            showAd = true;
            openScreen(2, null, false, true,
                    37);
            result = true;
        } else if (screen == 2) {
            showAd = true;
            openScreen(1, null, false,
                    true, 38);
            result = true;
        } else if (screen == 10) {
            result = false;
        } else {
            showAd = true;
            openScreen(10, null, true, true,
                    9);
            result = true;
        }

        // An interstitial is requested for each branch that set showAd, including the
        // previousScreen branch that returns false.
        if (showAd) {
            application.getConsentHelper().showInterstitial();
        }

        setNavItemChecked(screen);

        return result;
    }

    /**
     * Forwards with saveOld always true, keepExistingTag false and forceReload false. Every call
     * through here therefore records the old screen in previousScreen, whatever saveOld the caller
     * passed.
     */
    private void openScreen(int scrnId, Object message, boolean bClear,
            boolean saveOld, int msgSource) {
        openScreenWithOptions(scrnId, message, bClear, true,
                msgSource, false, false);
    }

    /**
     * Removes the tagged fragment, stores the new id in screen and builds the matching fragment,
     * then places it in the container under fragmentTag. If no fragment is built, for an unknown
     * id or a failed map load, the container is left empty. Any exception stops the switch
     * silently.
     */
    private void openScreenWithOptions(int scrnId, Object message, boolean bClear,
            boolean saveOld, int msgSource, boolean keepExistingTag, boolean forceReload) {
        try {
            Fragment currentFragment = getCurrentFragment();
            if (currentFragment != null) removeCurrentFragment();

            // Must run before screen is overwritten, or previousScreen would get the new id.
            if (saveOld) previousScreen = screen;

            Fragment newFragment = null;
            // progressBar comes from loadControls. If it is null here the exception is swallowed
            // and no new fragment is shown.
            progressBar.setVisibility(View.GONE);
            screen = scrnId;

            if (screen == 0) screen = 30;

            if (screen == 1) {
                newFragment = new ProvinceListFragment(getApplicationContext(), messageHandler, forceReload);
            } else if (screen == 40) {
                newFragment = new WorldMapFragment(getApplicationContext(), messageHandler, forceReload);
            } else if (screen == 2) {
                long objectId = 0;
                if ((message != null) && (message instanceof ProvinceRecord)) {
                    ProvinceRecord mObj = (ProvinceRecord)message;
                    objectId = mObj.getId();
                }
                // The picked image URI is handed over once and cleared, so a later opening of
                // screen 2 starts without it.
                newFragment = new ProvinceEditFragment(messageHandler, bClear, objectId, importUri);
                importUri = null;
            } else if (screen == 41) {
                long objectId = 0;
                if ((message != null) && (message instanceof Province)) {
                    Province mObj = (Province) message;
                    objectId = mObj.getId();
                }
                newFragment = new ProvinceNameFragment(messageHandler, bClear, objectId);
            } else if ((screen == 30)
                    || (screen == 31)) {
                // Defaults for the two map screens: pageId and countryId stay -1 and mode stays 1
                // unless the message supplies them. sourceTag stays empty.
                long pageId = -1;
                long countryId = -1;
                long objectId = 0;
                int mode = 1;
                boolean singleProvince = false;
                String sourceTag = "";

                if (message != null) {
                    if (message instanceof ProvinceRecord) {
                        ProvinceRecord mObj = (ProvinceRecord) message;
                        // For screen 30 the page is found by the record's code. For screen 31 the
                        // record supplies the world page id, code and page id. singleProvince is true
                        // unless the caller asked to keep the existing tag, which handler message
                        // 31 does.
                        if (screen == 30) {
                            pageId = GameDbQueries.findGameByTag(application, mObj.getCode()).getId();
                        } else if (screen == 31) {
                            objectId = mObj.getRegionId();
                            sourceTag = mObj.getCode();
                            pageId = mObj.getId();
                            singleProvince = !keepExistingTag;
                        }
                    }

                    // A Province message does not change the page. It only resolves countryId by
                    // looking up the province code by name.
                    if (message instanceof Province) {
                        Province mObj = (Province) message;
                        countryId = GameDbQueries.findByName(application, mObj.getCode()).getId();
                    }
                    // A CountryRecord message picks which page screen 30 opens, by replacing
                    // selectedProvinceId.
                    if (message instanceof CountryRecord) {
                        CountryRecord mObj = (CountryRecord) message;
                        selectedProvinceId = mObj.getId();
                    }
                    // An Integer message sets the map mode; handler message 120 passes 10.
                    if (message instanceof Integer) {
                        Integer mObj = (Integer) message;
                        mode = mObj;
                    }
                }

                // For screen 31 the record's region id is checked against a record with code 1.
                // When none exists, objectId becomes 0, no map is loaded and the container stays
                // empty.
                if (screen == 31) {
                    // Gdy w bazie nie ma dla podanego ID tej prowincji.
                    CountryRecord pr = GameDbQueries.findSingleByIdAndCode(application, objectId, 1);
                    if (pr == null) {
                        objectId = 0;
                    }
                } else {
                    CountryRecord pr;
                    // With no page chosen, the first page with code 0 is taken. A chosen id is
                    // checked again, because the page may have been deleted since. When no page is
                    // found and data exists, a new page named from labelCountry is created, and
                    // its id becomes the selection.
                    if (selectedProvinceId == 0) {
                        pr = GameDbQueries.findFirstByCode(application, 0);
                        if (pr != null) {
                            selectedProvinceId = pr.getId();
                        }
                    } else {
                        pr = GameDbQueries.findSingleByIdAndCode(application, selectedProvinceId, 0);
                    }
                    if (pr != null) {
                        selectedProvinceId = pr.getId();
                    } else if (GameDbQueries.isDataVersionEmpty(application)) {
                        // No page is made of empty tables: building the data brings its own.
                        selectedProvinceId = 0;
                    } else {
                        selectedProvinceId = GameDbQueries.createPage(application,
                                getResources().getString(R.string.labelCountry));
                    }
                    objectId = selectedProvinceId;
                }

                // The map fragment is created only for a positive id and only if startLoad reports
                // success. startLoad receives the progress bar so it can show loading progress.
                if (objectId > 0) {
                    // Screen 30 gives toWorldMap true; screen 31 gives false, and startLoad gets
                    // the opposite value.
                    boolean toWorldMap = ((screen != 31));
                    if (application.getConfigManager().startLoad(
                            null, progressBar, objectId, pageId, true, singleProvince, !toWorldMap)) {
                        newFragment = new MapFragment(mode, messageHandler,
                                application.getConfigManager().getData(), pageId, countryId,
                                toWorldMap, sourceTag);
                    }
                }
            } else if (screen == 23) {
                newFragment = new StatusFragment(messageHandler);
            } else if (screen == 24) {
                newFragment = new MenuFragment(messageHandler);
            } else if (screen == 10) {
                newFragment = new ProvinceListFragment2(getApplicationContext(), messageHandler);
            } else if (screen == 11) {
                long objectId = 0;
                if ((message != null) && (message instanceof CountryRecord)) {
                    CountryRecord mObj = (CountryRecord) message;
                    objectId = mObj.getId();
                }
                newFragment = new ProvinceEditorFragment(messageHandler, bClear, objectId);
            } else if (screen == 20) {
                newFragment = new AboutFragment();
            } else if (screen == 21) {
                newFragment = new ProvinceGridFragment();
            } else if (screen == 22) {
                newFragment = new SettingsFragment(messageHandler);
            }

            // replace removes whatever else is in the container and adds the new fragment under
            // the shared tag, which getCurrentFragment relies on.
            if (newFragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, newFragment, fragmentTag).commit();
            }

            setNavItemChecked(screen);

            // Looks the layout controls up again after the fragment change.
            reloadControls();

        } catch (Exception e) {
            // Intentionally ignored.
        }
    }

    /**
     * Both orientations load activity_main. If that throws, both retry with
     * activity_main_fallback. An orientation that is neither portrait nor landscape sets no layout
     * at all.
     */
    private void setLayoutForOrientation() {
        try {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setContentView(R.layout.activity_main);
            }
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setContentView(R.layout.activity_main);
            }
        } catch (Exception e) {
            try {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setContentView(R.layout.activity_main_fallback);
                }
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setContentView(R.layout.activity_main_fallback);
                }
            } catch (Exception e2) {
                traceLog += " serviceOnSetContentView=" + e2.getMessage();
            }
        }
    }

    /**
     * Looks up a menu item whose id equals stateId and checks the item at that position. When no
     * item matches, index stays 0 and the first item is checked. A missing navigation view is
     * swallowed by the catch.
     */
    private void setNavItemChecked(int stateId) {
        try {
            NavigationView navigationView = findViewById(R.id.nav_view);

            MenuItem navigationItem = navigationView.getMenu().findItem(stateId);

            int index = 0;
            for (int i = 0; i < navigationView.getMenu().size(); i++) {
                if (navigationItem == navigationView.getMenu().getItem(i)) {
                    index = i;
                    break;
                }
            }

            navigationView.getMenu().getItem(index).setChecked(true);

        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Empty here. onCreate and onRestoreInstanceState call it with the saved bundle, so a subclass
     * can read extras by overriding it.
     */
    protected void initExtras(Bundle savedInstanceState) {}

    /**
     * Setting previousScreen to the restored screen keeps a stale value from a previous run from
     * becoming the back target.
     */
    protected void restoreSavedScreen() {
        loadPreferences();
        previousScreen = screen;
    }

    /**
     * Other code depends on both fields: rootLayout is handed to the ad banner, and progressBar is
     * used by every screen change and by messages 60 and 61.
     */
    protected void loadControls() {
        try {
            rootLayout = findViewById(R.id.mainlayout);
            progressBar = findViewById(R.id.progressBar);
        } catch (Exception e) {
            traceLog += " onLoadControls=" + e.getMessage();
        }
    }

    /**
     * Restarts the app from its own launch intent. The clear flags replace the existing task.
     * PrefsUtils.storeValue gets 2 here; it gets 1 in onCreate and onResume, and 0 in onStop and
     * onDestroy unless the shownAdsFlag preference reads 2.
     */
    public void restartApplication(int inAction) {
        try {
            Intent mStartActivity = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PrefsUtils.storeValue(this, 2);
            startActivity(mStartActivity);
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Dismissing the acceptance dialog 51 closes the activity. Any other dismissal only frees the
     * slot so showMessageDialog can open the next dialog.
     */
    public void onDialogDismissed(int action) {
        try {
            if (dialogFragment != null)
                dialogFragment = null;
            if (action == 51) {
                finish();
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * The third button of dialog 51 opens the address held in the messageClose string resource.
     */
    public void onDialogOtherAction(int action) {
        try {
            if (dialogFragment != null)
                dialogFragment = null;
            if (action == 51) {
                String messageClose = getResources().getString(R.string.messageClose);
                AppMethods.openUrl(this, messageClose);
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Runs the positive choice of a dialog built by showMessageDialog, with the same action code
     * and the objectId stored in the dialog. Actions 10 and 12 delete on a background thread
     * behind a non-cancellable progress dialog. Actions 11 and 13 run directly on the UI thread.
     */
    public void handleDialogAction(int action, long objectId) {
        try {
            if (dialogFragment != null)
                dialogFragment = null;
            if (action == 9) {
                String packageName = AppMethods.getPackageNameFor(getApplicationContext(), true);
                AppMethods.openDeveloperPage(getApplicationContext(), packageName);
            } else if (action == 10) {
                CountryRecord country = application.getDataManager().findMatchById(objectId);
                if (country != null) {
                    ProgressBar spinner = new ProgressBar(this);
                    spinner.setIndeterminate(true);

                    AlertDialog progressDialog = new AlertDialog.Builder(this)
                            .setMessage("Operacja w toku...")
                            .setCancelable(false)
                            .setView(spinner)
                            .create();

                    progressDialog.show();

                    MainActivity activity = this;
                    // The 200 ms pause gives the progress dialog time to appear. The deletion then
                    // runs off the UI thread, and its result is posted back with runOnUiThread.
                    // The finally block posts the dismissal even after an early return or an
                    // exception. The dismissal is queued after the result runnable, so the list
                    // screen opens before the dialog closes.
                    new Thread(() -> {
                        try {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                // Rethrowing still passes through the finally block, so the
                                // progress dialog is dismissed even when the wait is interrupted.
                                throw new RuntimeException(e);
                            }

                            TMApplication application1 = application;
                            if (application1 == null) return;

                            if (country != null) {
                                String message = GameDbQueries.deletePageTransaction(application1, country);

                                activity.runOnUiThread(() -> {
                                    selectedProvinceId = 0;
                                    application.getConfigManager().resetData(false);

                                    // A non-empty text returned by the deletion is shown after the
                                    // messagePrefix resource.
                                    if (!message.equals("")) {
                                        AppMethods.showMessageDialog(activity,
                                                activity.getResources().getString(R.string.titleNotice),
                                                activity.getResources().getString(R.string.messagePrefix)
                                                        + " " + message);
                                    }

                                    openScreen(10, null, true,
                                            true, 33);
                                });
                            }
                        } finally {
                            activity.runOnUiThread(() -> {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    }).start();
                }
            } else if (action == 11) {
                // Reset runs on the UI thread. With no matching page the message stays empty and
                // only the list screen 10 reopens.
                CountryRecord country = application.getDataManager().findMatchById(objectId);
                String message = "";
                if (country != null) {
                    message = GameDbQueries.resetPage(application, country);
                    selectedProvinceId = 0;
                    application.getConfigManager().resetData(true);
                }
                if (!message.equals("")) {
                    AppMethods.showMessageDialog(this,
                            getResources().getString(R.string.titleNotice),
                            getResources().getString(R.string.messagePrefix));
                }
                openScreen(10, null, true,
                        true, 34);
            } else if (action == 12) {
                // The progress dialog is shown even when no province matches objectId. The thread
                // then skips the deletion, and the finally block closes the dialog.
                ProvinceRecord province = application.getDataManager().findGameById(objectId);

                ProgressBar spinner = new ProgressBar(this);
                spinner.setIndeterminate(true);

                AlertDialog progressDialog = new AlertDialog.Builder(this)
                        .setMessage("Operacja w toku...")
                        .setCancelable(false)
                        .setView(spinner)
                        .create();

                progressDialog.show();

                MainActivity activity = this;
                new Thread(() -> {
                    try {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }

                        TMApplication application1 = application;
                        if (application1 == null) return;

                        if (province != null) {
                            String message1 = GameDbQueries.deleteGameObject(application1, province);
                            selectedProvinceId = 0;
                            application.getConfigManager().resetData(true);

                            activity.runOnUiThread(() -> {
                                selectedProvinceId = 0;
                                application.getConfigManager().resetData(false);

                                if (!message1.equals("")) {
                                    AppMethods.showMessageDialog(activity,
                                            activity.getResources().getString(R.string.titleNotice),
                                            activity.getResources().getString(R.string.messagePrefix)
                                                    + " " + message1);
                                }

                                // forceReload is true, so the list screen 1 is built from fresh
                                // data.
                                openScreenWithOptions(1, null, true,
                                        true, 35, false, true);
                            });
                        }
                    } finally {
                        activity.runOnUiThread(() -> {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        });
                    }
                }).start();
            } else if (action == 13) {
                // Duplication follows the same steps as reset in action 11, with duplicatePage in
                // its place.
                CountryRecord country = application.getDataManager().findMatchById(objectId);
                String message = "";
                if (country != null) {
                    message = GameDbQueries.duplicatePage(application, country);
                    selectedProvinceId = 0;
                    application.getConfigManager().resetData(true);
                }
                if (!message.equals("")) {
                    AppMethods.showMessageDialog(this,
                            getResources().getString(R.string.titleNotice),
                            getResources().getString(R.string.messagePrefix));
                }
                openScreen(10, null, true,
                        true, 36);
            } else if (action == 50) {
                application.getConsentHelper().showPrivacyOptions();
            } else if (action == 51) {
                SharedPreferences pref = this.getSharedPreferences(
                        "localPreferences", Context.MODE_PRIVATE);
                long currentDate = DateFormats.getCurrentTimeMillis();
                pref.edit().putLong("dtAcceptance", currentDate).apply();
            } else if (action == 52) {
                StoragePermissions.checkStoragePermission(this);
                // exportDatabase runs right after the permission check within the same call.
                exportDatabase();
            } else if (action == 53) {
                StoragePermissions.checkStoragePermission(this);
                importDatabase(importUri);
                // importDatabase catches its own exceptions, so this line is reached whatever the
                // outcome and a stale URI is never reused.
                importUri = null;
            } else if (action == 54) {
                StoragePermissions.checkStoragePermission(this);
                restoreBackup();
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before the activity uses it, so resources
        // resolve in the chosen locale.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "MA"));
    }

    // NavItemSelectedListener
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each drawer item either sets screenId or runs its action directly. Export, import and
        // restore need ensureAccess to pass, as in the options menu.
        int screenId = 0;               // Numer ekranu.

        if (item.getItemId() == R.id.nav_start) {
            screenId = 24;
        } else if (item.getItemId() == R.id.nav_provinces) {
            screenId = 1;
        } else if (item.getItemId() == R.id.nav_edit_provinces) {
            screenId = 40;
        } else if (item.getItemId() == R.id.nav_all) {
            screenId = 10;
        } else if (item.getItemId() == R.id.nav_help) {
            // Help works only on a MapFragment whose alliance flag is not 1; that case opens the
            // tutorial choice. Other screens get a not-available warning. With no fragment at all
            // nothing is shown.
            Fragment currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                if (currentFragment instanceof MapFragment) {
                    MapFragment mapFragment = (MapFragment) currentFragment;
                    if (mapFragment.getAllianceFlag() == 1) {
                        String title = getResources().getString(R.string.titleWarning);
                        String message1 = getResources().getString(R.string.messageNotAvailable);
                        String messageSuffix = getResources().getString(R.string.labelSelected)
                                + ", " + getResources().getString(R.string.labelWorldProvinces);
                        String message2 = message1 + ": " + messageSuffix;
                        AppMethods.showMessageDialog(this, title, message2);
                    } else {
                        showTutorialDialog();
                    }
                } else {
                    String title = getResources().getString(R.string.titleWarning);
                    String message = getResources().getString(R.string.messageNotAvailable);
                    AppMethods.showMessageDialog(this, title, message);
                }
            }
        } else if (item.getItemId() == R.id.nav_tutorial) {
            screenId = 23;
        } else if (item.getItemId() == R.id.nav_export) {
            if (ensureAccess()) {
                showMessageDialog(52, null);
            }
        } else if (item.getItemId() == R.id.nav_import) {
            if (ensureAccess()) {
                launchFilePicker();
            }
        } else if (item.getItemId() == R.id.nav_restore) {
            if (ensureAccess()) {
                showMessageDialog(54, null);
            }
        } else if (item.getItemId() == R.id.nav_about) {
            screenId = 20;
        } else if (item.getItemId() == R.id.nav_edit) {
            screenId = 21;
        } else if (item.getItemId() == R.id.nav_privacy) {
            showMessageDialog(50, null);
        } else if (item.getItemId() == R.id.nav_settings) {
            screenId = 22;
        }

        // screenId stays 0 for items that only show a dialog or start a picker, so no screen is opened
        // for them.
        if (screenId > 0) openScreen(screenId, null, true, true, 7);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null) {
            // The drawer is closed after every selection, including those that only open a dialog.
            drawer.closeDrawer(GravityCompat.START);
        }

        return true;
    }

    /**
     * Implementacja metody do obsluzenia odpowiedzi z serwisu Install Referrer API.
     */
    public void trackInstallReferrer(final Context context)
    {
        // Runs only while dtInstallReferrerClient in localPreferences is 0. The time is stored
        // only when setup ends with response code 0, the library's OK response, so a failed
        // attempt is retried on each later startMainScreen.
        SharedPreferences pref = context.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
        long dtInstallReferrerClient = pref.getLong("dtInstallReferrerClient", 0);
        if (dtInstallReferrerClient == 0) {
            try {
                InstallReferrerClient.newBuilder(this).build().startConnection(new InstallReferrerStateListener() {
                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        if (responseCode != 0) {
                            return;
                        }
                        SharedPreferences pref = MainActivity.this.getSharedPreferences(
                                "localPreferences", Context.MODE_PRIVATE);
                        long currentDate = DateFormats.getCurrentTimeMillis();
                        pref.edit().putLong("dtInstallReferrerClient", currentDate).apply();
                    }

                    @Override
                    public void onInstallReferrerServiceDisconnected() {
                    }
                });
            } catch (Exception e) {
                // Intentionally ignored.
            }
        }
    }

    /**
     * Chooses title, message and button labels by action code and opens a ConfirmDialog that
     * carries the action and objectId back to the callbacks. An empty title means no dialog:
     * unknown codes, and codes 10 to 13 with a null object. Example: action 10 with a page named
     * Alpha shows messageDeletePrefix, labelCountry and 'Alpha', and passes the page id on to
     * handleDialogAction.
     */
    void showMessageDialog(int action, Object objectToDelete) {
        try {
            String dialogTitle = "";
            String dialogMessage = "";
            String buttonPositive = "";
            String buttonNegative = "";
            String buttonOther = "";
            long objectId = 0;

            switch (action) {
                case 1:
                    dialogTitle = getResources().getString(R.string.titleMissing);
                    dialogMessage = getResources().getString(R.string.messageMissing);
                    buttonPositive = getResources().getString(R.string.labelPositive);
                    buttonNegative = getResources().getString(R.string.labelNegative);
                    break;
                case 9:
                    dialogTitle = getResources().getString(R.string.titleConfirm);
                    dialogMessage = getResources().getString(R.string.messageConfirm);
                    buttonPositive = getResources().getString(R.string.labelPositive);
                    buttonNegative = getResources().getString(R.string.labelNegative);
                    break;
                case 10:
                    // The cast throws when the object is of another type. The outer catch then
                    // swallows it, and no dialog is shown.
                    CountryRecord targetPage = (objectToDelete != null) ? (CountryRecord) objectToDelete : null;
                    if (targetPage != null) {
                        objectId = targetPage.getId();
                        dialogTitle = getResources().getString(R.string.titleError);
                        dialogMessage = getResources().getString(R.string.messageDeletePrefix)
                                + " " + getResources().getString(R.string.labelCountry)
                                + " '" + targetPage.getName() + "'";
                        buttonPositive = getResources().getString(R.string.labelPositive);
                        buttonNegative = getResources().getString(R.string.labelNegative);
                    }
                    break;
                case 11:
                    CountryRecord currentPage = (objectToDelete != null) ? (CountryRecord) objectToDelete : null;
                    if (currentPage != null) {
                        objectId = currentPage.getId();
                        dialogTitle = getResources().getString(R.string.titleError);
                        dialogMessage = getResources().getString(R.string.messageResetPrefix)
                                + " " + getResources().getString(R.string.labelCountry) + " '"
                                + currentPage.getName() + "'";
                        buttonPositive = getResources().getString(R.string.labelPositive);
                        buttonNegative = getResources().getString(R.string.labelNegative);
                    }
                    break;
                case 12:
                    ProvinceRecord province = (objectToDelete != null) ? (ProvinceRecord) objectToDelete : null;
                    if (province != null) {
                        objectId = province.getId();
                        dialogTitle = getResources().getString(R.string.titleError);
                        dialogMessage = getResources().getString(R.string.messageDeletePrefix)
                                + " " + getResources().getString(R.string.labelProvince)
                                + " '" + province.getName() + "'";
                        buttonPositive = getResources().getString(R.string.labelPositive);
                        buttonNegative = getResources().getString(R.string.labelNegative);
                    }
                    break;
                case 13:
                    CountryRecord sourcePage = (objectToDelete != null) ? (CountryRecord) objectToDelete : null;
                    if (sourcePage != null) {
                        objectId = sourcePage.getId();
                        dialogTitle = getResources().getString(R.string.titleError);
                        dialogMessage = getResources().getString(R.string.messageDuplicatePrefix)
                                + " " + getResources().getString(R.string.labelCountry) + " '"
                                + sourcePage.getName() + "'";
                        buttonPositive = getResources().getString(R.string.labelPositive);
                        buttonNegative = getResources().getString(R.string.labelNegative);
                    }
                    break;
                case 50:
                    dialogTitle = getResources().getString(R.string.titlePrivacy);
                    dialogMessage = getResources().getString(R.string.messagePrivacy);
                    buttonPositive = getResources().getString(R.string.labelPositive);
                    buttonNegative = getResources().getString(R.string.labelNegative);
                    break;
                case 51:
                    dialogTitle = getResources().getString(R.string.titlePrivacy);
                    dialogMessage = getResources().getString(R.string.messageAcceptance)
                            + " " + getResources().getString(R.string.wordAcceptance);
                    buttonPositive = getResources().getString(R.string.labelAcceptOk);
                    buttonNegative = getResources().getString(R.string.labelDismiss);
                    // Only dialog 51 has a third button; its label comes from labelAccept and its
                    // press reaches onDialogOtherAction.
                    buttonOther = getResources().getString(R.string.labelAccept);
                    break;
                case 52:
                    dialogTitle = getResources().getString(R.string.titleExport);
                    dialogMessage = getResources().getString(R.string.messageExport);
                    buttonPositive = getResources().getString(R.string.labelPositive);
                    buttonNegative = getResources().getString(R.string.labelNegative);
                    break;
                case 53:
                    dialogTitle = getResources().getString(R.string.titleImport);
                    dialogMessage = getResources().getString(R.string.messageImport);
                    buttonPositive = getResources().getString(R.string.labelPositive);
                    buttonNegative = getResources().getString(R.string.labelNegative);
                    break;
                case 54:
                    dialogTitle = getResources().getString(R.string.titleRestore);
                    dialogMessage = getResources().getString(R.string.messageRestore);
                    buttonPositive = getResources().getString(R.string.labelPositive);
                    buttonNegative = getResources().getString(R.string.labelNegative);
                    break;
            }

            if (!dialogTitle.equals("")) {
                if (dialogFragment == null) {
                    dialogFragment = ConfirmDialog.newInstance(action, dialogTitle,
                            dialogMessage, buttonPositive, buttonNegative, buttonOther, objectId);
                    // dialogFragment is the framework DialogFragment type, so it is shown with the
                    // framework getFragmentManager and not the support one.
                    dialogFragment.show(getFragmentManager(), "dialog");
                }
            }

        } catch (Exception e) {
            // Intentionally ignored.
        }
    }

    /**
     * Back first closes an open drawer, then tries a screen change through handleBackNavigation.
     * Only after both leaves it to the double-press check.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
                return;
            }
        }

        if (handleBackNavigation()) {
            return;
        }

        long currentBackPressTime = DateFormats.getCurrentTimeMillis();

        // Two presses less than 1000 ms apart leave the activity. Example: a press at 5000 ms
        // stores the time and shows the toast, and a press at 5600 ms has a gap of 600 and exits.
        // A press at 6200 ms instead has a gap of 1200 and only shows the toast again.
        if (currentBackPressTime - lastBackPressTime < 1000) {
            TMApplication mainApp = ((TMApplication) getApplication());
            // Listeners held by the application for this activity are dropped before the system
            // back handling runs.
            mainApp.clearActivityListeners(this);
            super.onBackPressed();
        } else {
            AppMethods.showToastMessage(getApplicationContext(), 0,
                    getResources().getString(R.string.messageBackPressed));
            lastBackPressTime = currentBackPressTime;
        }
    }

    // onConfigurationChanged
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // The banner is paused and the state saved before the layout is replaced.
        // restoreSavedScreen then reads back the values just written, and the banner resumes on
        // the new rootLayout.
        super.onConfigurationChanged(configuration);
        try {
            this.application.getConsentHelper().pauseBanner();

            savePreferences();
            setLayoutForOrientation();

            restoreSavedScreen();
            loadControls();
            setupNavigation();

            this.application.getConsentHelper().resumeBanner(this, rootLayout);
        } catch (Exception e) {
            // Intentionally ignored.
        }
    }

    // onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = new PrefsStore(this);
        super.onCreate(savedInstanceState);
        boolean result = false;
        try {
            traceLog = "1";

            application = (TMApplication) getApplication();
            // The config manager gets the handler before any screen is opened, so its progress and
            // loading messages reach this activity.
            application.getConfigManager().setHandler(messageHandler);

            setLayoutForOrientation();

            traceLog += "2";

            traceLog += "3";

            initExtras(savedInstanceState);
            // Marks the activity as in the foreground; onStop and onDestroy store 0 again.
            PrefsUtils.storeValue(this, 1);

            traceLog += "4";

            restoreSavedScreen();

            traceLog += "5";

            loadControls();

            traceLog += "6";
            // A false result is reported through the feedback dialog below, together with traceLog
            // and errorTrace.
            result = setupNavigation();
            traceLog += "7";

            Display display = getWindowManager().getDefaultDisplay();
            application = (TMApplication) getApplication();
            // Ad consent is wired after loadControls, because initialize needs rootLayout to place
            // the banner.
            application.getConsentHelper().setConsentListener(null);
            application.getConsentHelper().setActivity(MainActivity.this);
            application.getConsentHelper().setEventListener(MainActivity.this);
            application.getConsentHelper().initialize(MainActivity.this,
                    display, rootLayout, false, 0);
            // Lets the first onResume skip rebuilding the layout that was just built here.
            setupDone = true;

            traceLog += "8";

            if (!result) {
                String dialogTitle = getResources().getString(R.string.titleNotice);
                AppMethods.showFeedbackDialog(this, dialogTitle,traceLog+" "+errorTrace+" C=MainActivity.onCreate[2]");
            }

        } catch (Exception e) {
            // Only the message is recorded. The activity carries on, possibly with part of its
            // setup missing.
            errorTrace = "C=MainActivity.onCreate M=" + e.getMessage();
        }
    }

    // onCreateOptionsMenu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    // onDestroy
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            final PrefsStore pref = new PrefsStore(this);
            // The foreground marker is reset to 0 unless the shownAdsFlag preference reads 2.
            int iCheckFlag = pref.getIntPref(PrefsStore.shownAdsFlag);
            if (iCheckFlag != 2)
                PrefsUtils.storeValue(this, 0);

            this.application.getConsentHelper().destroyBanner();

            preferences = null;

        } catch (Exception e) {
            // Intentionally ignored
        }
    }

    // onOptionsItemSelected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_settings) {
            openScreen(22, null, true,
                    true, 2);
            return true;
        } else if (id == R.id.menu_share) {
            // The event is added before isTrackingEnabled is asked. When tracking is on,
            // lastAction "L" and the current time make setupNavigation show the tutorial item if
            // the drawer is rebuilt within 150000 ms.
            recordEvent(TimedEvent.eventType.B_TYPE_SECOND);
            if (isTrackingEnabled()) {
                preferences.setStringPref(PrefsStore.lastAction, "L");
                preferences.setLongPref(PrefsStore.lastDisplay, DateFormats.getCurrentTimeMillis());
            }
            String packageName = AppMethods.getPackageNameFor(this, false);
            AppMethods.openDeveloperPage(this, packageName);
            return true;
        } else if (id == R.id.menu_add) {
            recordEvent(TimedEvent.eventType.A_TYPE_FIRST);
            openScreen(21, null, true,
                    true, 3);
            return true;
        } else if (id == R.id.menu_provinces) {
            openScreen(1, null, true,
                    true, 4);
            return true;
        } else if (id == R.id.menu_edit_pages) {
            openScreen(40, null, true, true,
                    5);
            return true;
        } else if (id == R.id.menu_all) {
            openScreen(10, null, true,
                    true, 6);
            return true;
        } else if (id == R.id.menu_export) {
            if (ensureAccess()) {
                showMessageDialog(52, null);
            }
            return true;
        } else if (id == R.id.menu_import) {
            if (ensureAccess()) {
                launchFilePicker();
            }
            return true;
        } else if (id == R.id.menu_restore) {
            if (ensureAccess()) {
                showMessageDialog(54, null);
            }
            return true;
        } else if (id == R.id.menu_privacy) {
            showMessageDialog(50, null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAdEvent(StateEvent event, StateChange change) {
        try {
            refreshCurrentFragment();
        } catch (Exception e) {
            // Intentionally ignored.
        }
    }

    // onPause
    @Override
    protected void onPause() {
        // The state is saved and the fragment removed on every pause. The next onResume therefore
        // always opens the screen again from the saved id.
        super.onPause();
        try {
            savePreferences();
            removeCurrentFragment();
            application.getConsentHelper().pauseBanner();
        } catch (Exception e) {
            // Ignored
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Same rule as the drawer: every listed item is shown only while the data version is
        // current.
        boolean versionResult = GameDbQueries.isDataVersionCurrent(application);

        setMenuItemVisible(menu, R.id.menu_settings, versionResult);
        setMenuItemVisible(menu, R.id.menu_share, versionResult);
        setMenuItemVisible(menu, R.id.menu_add, versionResult);
        setMenuItemVisible(menu, R.id.menu_provinces, versionResult);
        setMenuItemVisible(menu, R.id.menu_edit_pages, versionResult);
        setMenuItemVisible(menu, R.id.menu_all, versionResult);
        setMenuItemVisible(menu, R.id.menu_export, versionResult);
        setMenuItemVisible(menu, R.id.menu_import, versionResult);
        setMenuItemVisible(menu, R.id.menu_restore, versionResult);
        setMenuItemVisible(menu, R.id.menu_privacy, versionResult);
        return true;
    }

    // onRestart
    @Override
    protected void onRestart() {
        // Clearing setupDone makes the following onResume rebuild the layout and controls.
        super.onRestart();
        try {
            ((TMApplication) getApplication()).dispatchActivityMessage(this, messageHandler);
            this.setupDone = false;

        } catch (Exception e) {
            // Ignored
        }
    }

    // onRestoreInstanceState
    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        try {
            ((TMApplication) getApplication()).dispatchActivityMessage(this, messageHandler);
            // The saved bundle is passed to the same extras hook that onCreate uses.
            initExtras(inState);
        } catch (Exception e) {
            // Ignored
        }
    }

    // onResume
    @Override
    protected void onResume() {
        super.onResume(); // Always call the superclass method first
        try {
            traceLog += "A";

            PrefsUtils.storeValue(this, 1);

            // After onCreate the rebuild is skipped once, because onCreate already did it. In
            // every later resume the layout, saved screen, controls and navigation are rebuilt.
            if (!this.setupDone) {
                setLayoutForOrientation();
                restoreSavedScreen();
                loadControls();
                setupNavigation();
            } else {
                this.setupDone = false;
            }

            traceLog += "B";

            this.application.getConsentHelper().resumeBanner(this, rootLayout);

            traceLog += "C";

            // A non-empty text from MessageBuilder about ad availability is shown as a toast.
            String internetInfo = MessageBuilder.build(this.application.getConsentHelper().isAdsEnabled());
            if (!internetInfo.equals(""))
                AppMethods.showToastMessage(getApplicationContext(), 0, internetInfo);

            // With current data startMainScreen picks the screen. Otherwise the saved screen opens
            // as it is, with 0 mapped to 30. Example: saved 24 with current data opens 30; saved
            // 24 with stale data opens the start menu 24.
            if (GameDbQueries.isDataVersionCurrent(application)) {
                startMainScreen();
            } else {
                if (screen == 0) {
                    screen = 30;
                }

                openScreen(screen, null, false,
                        false, 1);
            }

            this.setupDone = true;

            traceLog += "E";

        } catch (Exception e) {
            String dialogTitle = getResources().getString(R.string.titleNotice);
            AppMethods.showFeedbackDialog(this, dialogTitle,traceLog+" "+errorTrace+" C=MainActivity.onResume M="+e.getMessage());
        }
    }

    // onSaveInstanceState
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Application listeners for this activity are removed before the state is saved.
        try {
            ((TMApplication) getApplication()).removeActivityListeners(this);
        }catch (Exception e) {
            // Ignored
        }
        super.onSaveInstanceState(outState);
    }

    // onStart
    @Override
    protected void onStart() {
        super.onStart();
    }

    // onStop
    @Override
    protected void onStop() {
        super.onStop();
        try {
            final PrefsStore pref = new PrefsStore(this);
            // Same foreground reset as in onDestroy: 0 is stored unless shownAdsFlag reads 2.
            int iCheckFlag = pref.getIntPref(PrefsStore.shownAdsFlag);
            if (iCheckFlag != 2)
                PrefsUtils.storeValue(this, 0);
        }catch (Exception e) {}
    }

    /**
     * Maps the message codes sent through messageHandler to actions in this activity. It always
     * returns false, and any exception becomes a feedback dialog.
     */
    public class IncomingHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            boolean result = false;
            Object objectToDelete = null;

            try {
                // Codes 10, 20 and 40 all open map screen 30 with the message object as page,
                // province, country or mode source. None of them changes previousScreen's meaning,
                // because openScreen always saves it.
                if (message.what == 10) {
                    openScreen(30, message.obj, true, false,
                            13);
                } else if (message.what == 19) {
                    openScreen(31, message.obj, true, false,
                            14);
                } else if (message.what == 11) {
                    openScreen(11, message.obj, true, false,
                            15);
                } else if (message.what == 12) {
                    // Codes 12, 17 and 18 ask to delete, reset or duplicate a page, and show their
                    // dialog only for a CountryRecord. The list screen 10 opens at once; the
                    // operation itself waits for handleDialogAction.
                    objectToDelete = (message.obj != null) && (message.obj instanceof CountryRecord) ? message.obj : null;
                    if (objectToDelete != null) {
                        showMessageDialog(10, message.obj);
                    }
                    openScreen(10, null, true, false,
                            16);
                } else if (message.what == 13) {
                    openScreen(11, null, true, false,
                            17);
                } else if (message.what == 14) {
                    application.getConsentHelper().showInterstitial();
                    openScreen(10, null, true, false,
                            18);
                } else if (message.what == 15) {
                    String dialogMessage = getResources().getString(R.string.messageNoConnection);
                    String dialogTitle = getResources().getString(R.string.titleWarning);
                    AppMethods.showMessageDialog(MainActivity.this, dialogTitle, dialogMessage);
                } else if (message.what == 17) {
                    objectToDelete = (message.obj != null) && (message.obj instanceof CountryRecord) ? message.obj : null;
                    if (objectToDelete != null) {
                        showMessageDialog(11, message.obj);
                    }
                    openScreen(10, null, true, false,
                            19);
                } else if (message.what == 18) {
                    objectToDelete = (message.obj != null) && (message.obj instanceof CountryRecord) ? message.obj : null;
                    if (objectToDelete != null) {
                        showMessageDialog(13, message.obj);
                    }
                    openScreen(10, null, true, false,
                            20);
                } else if (message.what == 20) {
                    openScreen(30, message.obj, true, false,
                            21);
                } else if (message.what == 23) {
                    openScreen(2, null, true, false,
                            22);
                } else if (message.what == 21) {
                    openScreen(2, message.obj, true, false,
                            23);
                } else if (message.what == 41) {
                    openScreen(41, message.obj, true, false,
                            24);
                } else if (message.what == 22) {
                    // Same flow for a ProvinceRecord: dialog 12 is shown and list screen 1 opens
                    // at once.
                    objectToDelete = (message.obj != null) && (message.obj instanceof ProvinceRecord) ? message.obj : null;
                    if (objectToDelete != null) {
                        showMessageDialog(12, message.obj);
                    }
                    openScreen(1, null, true, false,
                            25);
                } else if (message.what == 24) {
                    // Codes 24 and 44 drop loaded data, request an interstitial and rebuild list 1
                    // or the world map 40 with forceReload.
                    application.getConfigManager().resetData(true);
                    application.getConsentHelper().showInterstitial();
                    openScreenWithOptions(1, null, true, true,
                            26, false, true);
                } else if (message.what == 44) {
                    application.getConfigManager().resetData(true);
                    application.getConsentHelper().showInterstitial();
                    openScreenWithOptions(40, null, true, true,
                            27, false, true);
                } else if (message.what == 25) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    pickImageLauncher.launch(intent);
                } else if (message.what == 30) {
                    if ((message.obj != null) && (message.obj instanceof DialogChoice)) {
                        DialogChoice choice = (DialogChoice) message.obj;
                        Fragment currentFragment = getCurrentFragment();
                        if ((currentFragment != null) && (currentFragment instanceof MapFragment)) {
                            ((MapFragment) currentFragment).applyChoice(choice.getValue());
                        }
                    }
                } else if (message.what == 31) {
                    // Reopens the current screen with keepExistingTag true. For screen 31 a
                    // ProvinceRecord is then loaded with singleProvince false; any other object is
                    // passed as null.
                    Object selected = (message.obj != null) && (message.obj instanceof ProvinceRecord) ? message.obj : null;
                    openScreenWithOptions(screen, selected, true, false,
                            28, true, false);
                } else if (message.what == 40) {
                    openScreen(30, message.obj, true, false,
                            29);
                } else if (message.what == 45) {
                    if ((message.obj != null) && (message.obj instanceof TutorialItem)) {
                        TutorialItem tutorialItem = (TutorialItem) message.obj;
                        Fragment currentFragment = getCurrentFragment();
                        if ((currentFragment != null) && (currentFragment instanceof MapFragment)) {
                            ((MapFragment) currentFragment).runTutorial(tutorialItem.getValue());
                        }
                    }
                } else if (message.what == 50) {
                    // Nothing to do.
                } else if (message.what == 51) {
                    application.runDatabaseTask(MainActivity.this, messageHandler, null);
                } else if (message.what == 60) {
                    // 60 shows the progress bar and 61 hides it, both from zero. They rely on
                    // loadControls having found the bar.
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.VISIBLE);
                } else if (message.what == 61) {
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.GONE);
                } else if (message.what == 100) {
                    restartApplication(1);
                } else if (message.what == 101) {
                    openScreen(20, null, true, true,
                            30);
                } else if (message.what == 102) {
                    // A KeyValue object gives its key and value to the feedback text; other
                    // objects give "C=? M=?", and a null object shows nothing.
                    if (message.obj != null) {
                        String dialogMessage = "C=? M=?";
                        if (message.obj instanceof KeyValue) {
                            KeyValue objFeedback = (KeyValue) message.obj;
                            dialogMessage = "C=" + objFeedback.key + " M=" + objFeedback.value;
                        }
                        String dialogTitle = getResources().getString(R.string.titleNotice);
                        AppMethods.showFeedbackDialog(MainActivity.this, dialogTitle, dialogMessage);
                    }
                } else if (message.what == 103) {
                    loadControls();
                } else if (message.what == 104) {
                    loadControls();
                } else if (message.what == 105) {
                    loadControls();
                } else if (message.what == 106) {
                    loadControls();
                } else if (message.what == 107) {
                    loadControls();
                } else if (message.what == 108) {
                    loadControls();
                    // Code 108 also opens the consent dialog after looking the controls up again.
                    application.getConsentHelper().showConsentDialog(MainActivity.this);
                } else if (message.what == 109) {
                    loadControls();
                } else if (message.what == 110) {
                    loadControls();
                } else if (message.what == 111) {
                    // Nothing to do.
                } else if (message.what == 112) {
                    reloadControls();
                } else if (message.what == 113) {
                    // Drops the current banner and runs the same consent wiring as onCreate, using
                    // the current rootLayout.
                    Display display = getWindowManager().getDefaultDisplay();
                    application.getConsentHelper().destroyBanner();

                    application = (TMApplication) getApplication();
                    application.getConsentHelper().setConsentListener(null);
                    application.getConsentHelper().setActivity(MainActivity.this);
                    application.getConsentHelper().setEventListener(MainActivity.this);
                    application.getConsentHelper().initialize(MainActivity.this,
                            display, rootLayout, false, 0);
                } else if (message.what == 120) {
                    // Opens map screen 30 in mode 10, passed as an Integer message object.
                    openScreen(30, new Integer(10), true, false,
                            31);
                } else if (message.what == 201) {
                    startMainScreen();
                }
            } catch (Exception e) {
                String dialogTitle = getResources().getString(R.string.titleNotice);
                AppMethods.showFeedbackDialog(MainActivity.this, dialogTitle,"C=MainActivity.IncomingHandlerCallback M="+e.getMessage());
            }
            return result;
        }
    }

}
