/*
 * Drives the province editor and the page editor through MainActivity as a user would, after
 * AppStartTest has built the data, and checks what reaches the database through GameDbQueries. The
 * long province test follows one province through validation, colour picks, a map tap that sets
 * its centre, the parent search, list filtering, a duplicate-name refusal and deletion, and then
 * edits a record inserted directly. A second test returns a picked picture through the activity
 * result and a lifecycle cycle. A third saves a page with a kind and one chosen entry. After each
 * click AppStartTest.idle runs the work posted to the main thread, and the helpers at the end pick
 * colours and read alert messages and row texts.
 */
package eu.valriza.game.worldprovinces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.game.state.BitmapDecoder;
import app.util.GameDbQueries;
import database.CountryRecord;
import database.ProvinceRecord;
import database.RecordItem;

/** The province editor (screen 2) and the page editor (screen 11), opened from their lists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorsTest {

    @Test
    public void provinceIsCreatedGivenAProvinceOnItsMapAndAParentThenEditedAndListed() throws Exception {
        MainActivity activity = AppStartTest.startWithData();
        // The record is inserted straight into the data rather than through the editor, and is
        // edited at the end of the test.
        activity.application.getDataManager().insertGame(new ProvinceRecord(0, "L_XO", 3, "countryNameOc", 0, 0,
                "<@$%*%$@>L_XO", "", "#3060A0", "XO", "placeholder_icon", "", 1, null, "", "", "", null, null, "", "", 0, 0));
        View form = newProvince(activity);
        // Apply with an empty name is refused with an alert naming the field.
        form.findViewById(ViewIds.applyButton).performClick();
        assertEquals("Empty field. Name", lastMessage());

        ((EditText) form.findViewById(ViewIds.nameEdit)).setText("Testland");
        // A generated code has two or three characters, and no province uses it yet.
        form.findViewById(ViewIds.randomCodeButton).performClick();
        String code = ((EditText) form.findViewById(ViewIds.codeEdit)).getText().toString();
        assertTrue(code.length() >= 2 && code.length() <= 3);
        assertNull(GameDbQueries.findSingleGameByCode(activity.application, code));
        // Swatch 4 for the preview sets the type colour, saved as "#FF0000", and swatch 10 for the
        // first band makes the flag's first colour 0xFF0000C0.
        pickColour(activity, form.findViewById(ViewIds.colorPreview), 4);
        pickColour(activity, form.findViewById(ViewIds.colorSwatch1), 10); // the first band
        form.findViewById(ViewIds.applyButton).performClick();
        // Waits for the save before reading the record back by its code.
        AppStartTest.idle(300);
        ProvinceRecord saved = GameDbQueries.findSingleGameByCode(activity.application, code);
        assertEquals("Testland", saved.getName());
        assertEquals("#FF0000", saved.getType());
        // Decodes the stored image path so the flag's colours can be read.
        BitmapDecoder flag = new BitmapDecoder(activity);
        flag.load(saved.getImagePath());
        assertEquals(0xFF0000C0, flag.getColor(0));
        assertEquals(1, saved.getStatus()); // made in the editor: it stays editable and deletable
        // The longer wait lets the navigation that follows Apply finish before the current
        // fragment is read.
        AppStartTest.idle(600);
        Fragment map = MainActivityTest.current(activity); // Apply: screen 31, the province's own map
        assertEquals(MapFragment.class, map.getClass());
        // a tap takes the province there (L_PL05) for the new province
        MapTest.tap(MapTest.mapView((MapFragment) map), 550, 325);

        activity.onBackPressed(); // back: the editor, its fields kept
        AppStartTest.idle(0);
        ProvinceEditFragment editor = (ProvinceEditFragment) MainActivityTest.current(activity);
        assertEquals("Testland", text(editor.getView(), ViewIds.nameEdit));
        // Detach then attach rebuilds the editor's view, so the checks below run against the new
        // view, and form is read again for that reason.
        activity.getSupportFragmentManager().beginTransaction().detach(editor).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(editor).commitNow(); // its view is built again
        editor.dialogHandler.sendEmptyMessage(27); // the parent search's entry button: each record once
        AppStartTest.idle(0);
        ListView entries = ShadowDialog.getLatestDialog().findViewById(ViewIds.entryList);
        // The row count must equal listAllGameStates' size, so a rebuilt view that added its
        // entries again would fail here.
        assertEquals(GameDbQueries.listAllGameStates(activity.application).size(), entries.getAdapter().getCount());
        ShadowDialog.getLatestDialog().dismiss();
        form = editor.getView();
        // The count line is the localized label followed by " = 1", and the same text is checked
        // again after editing from the list.
        assertEquals(activity.getString(ResourceIds3.countLabel) + " = 1", text(form, ViewIds.techLevelText));
        form.findViewById(ViewIds.saveButton).performClick();
        // Save needs a parent, and the alert names the missing parent field.
        assertEquals("Empty field. " + activity.getString(ResourceIds3.parentRequired), lastMessage());
        form.findViewById(ViewIds.resetButton).performClick(); // the parent: the search dialog
        AppStartTest.idle(0);
        ListView found = ShadowDialog.getLatestDialog().findViewById(ViewIds.listItems);
        // The search shows one match, Silesia, and the click on it sets Testland's parent.
        assertEquals(List.of("Silesia"), ListScreensTest.rowTexts(found, ViewIds.itemName));
        shadowOf(found).performItemClick(0);
        AppStartTest.idle(0);
        assertEquals("Silesia", text(form, ViewIds.parentNameText));
        // Swatch 10 for the preview now changes the type colour to "#0000C0".
        pickColour(activity, form.findViewById(ViewIds.colorPreview), 10);
        form.findViewById(ViewIds.saveButton).performClick();
        AppStartTest.idle(500);
        saved = GameDbQueries.findSingleGameByCode(activity.application, code);
        assertEquals("#0000C0", saved.getType());
        // The saved centre is the province tapped on the map earlier.
        assertEquals("L_PL05", saved.getCenter());
        ListView provinces = MainActivityTest.current(activity).getView().findViewById(ViewIds.itemList);
        // Row texts join every TextView of a row with ';', so the row reads the name, the type
        // colour text and then Silesia's group.
        assertTrue(rowTexts(provinces).contains("Testland;#0000C0;Group 1;")); // type text, Silesia's group
        assertEquals(0xFF0000C0, badgeColour(provinces, "Testland")); // the list shows the picked colour
        RadioGroup groups = MainActivityTest.current(activity).getView().findViewById(ViewIds.categoryGroup);
        // The category radio buttons filter the list: index 2 hides Testland, and index 1 shows it
        // again.
        groups.getChildAt(2).performClick(); // Group 2
        assertFalse(rowTexts(provinces).contains("Testland;"));
        groups.getChildAt(1).performClick(); // Group 1
        assertTrue(rowTexts(provinces).contains("Testland;"));
        ListScreensTest.menu(MainActivityTest.current(activity), 1, 0); // edit: the parent and its count stay
        form = MainActivityTest.current(activity).getView();
        assertEquals("Silesia", text(form, ViewIds.parentNameText));
        assertEquals(activity.getString(ResourceIds3.countLabel) + " = 1", text(form, ViewIds.techLevelText));

        // The code is a fresh random one, so only the name clashes with the saved province.
        form = newProvince(activity);
        ((EditText) form.findViewById(ViewIds.nameEdit)).setText("Testland");
        form.findViewById(ViewIds.randomCodeButton).performClick();
        form.findViewById(ViewIds.applyButton).performClick();
        assertEquals("Already in use. Name", lastMessage());
        activity.onBackPressed(); // back from the editor: the provinces list
        AppStartTest.idle(0);

        // an editor-made province is deleted from the list's menu, with its map
        Fragment list = MainActivityTest.current(activity);
        // Finds Testland's row by its title; menu item 2 on that row deletes after the
        // confirmation.
        int row = ListScreensTest.rowTexts(list, ViewIds.itemList, ViewIds.itemTitle).indexOf("Testland");
        ListScreensTest.menu(list, 2, row);
        MainActivityTest.confirm(activity);
        AppStartTest.idle(1000);
        assertNull(GameDbQueries.findSingleGameByCode(activity.application, code));
        // The province's own page, found through its region id, is deleted with it.
        assertNull(GameDbQueries.findPageById(activity.application, saved.getRegionId()));

        // one the database fill made shows its localized title and keeps its stored name on save
        row = ListScreensTest.rowTexts(MainActivityTest.current(activity), ViewIds.itemList, ViewIds.itemTitle)
                .indexOf("<@$%*%$@>L_XO");
        ListScreensTest.menu(MainActivityTest.current(activity), 1, row);
        // The editor shows the localized name "Ocean", but saving writes back the stored name, not
        // the shown one.
        assertEquals("Ocean", text(MainActivityTest.current(activity).getView(), ViewIds.nameEdit));
        MainActivityTest.current(activity).getView().findViewById(ViewIds.saveButton).performClick();
        AppStartTest.idle(300);
        assertEquals("<@$%*%$@>L_XO", GameDbQueries.findSingleGameByCode(activity.application, "XO").getName());
    }

    @Test
    public void pickedPictureComesBackToTheEditorAndIsStored() throws Exception {
        // The controller is kept so the lifecycle can be cycled after the picker returns.
        ActivityController<MainActivity> controller = AppStartTest.launch();
        MainActivity activity = controller.get();
        AppStartTest.buildData(activity);
        View form = newProvince(activity);
        ((EditText) form.findViewById(ViewIds.nameEdit)).setText("Picland");
        ((Spinner) form.findViewById(ViewIds.typeSpinner)).setSelection(8); // Picture
        AppStartTest.idle(0);
        form.findViewById(ViewIds.mapPreview).performClick();
        AppStartTest.idle(0);
        // The next activity started for a result is the picker, sent as an ACTION_GET_CONTENT
        // intent.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // Writes a 400×250 solid green PNG to the app's files dir; its file URI becomes the
        // picker's result.
        File png = new File(activity.getFilesDir(), "flag.png");
        Bitmap picture = Bitmap.createBitmap(400, 250, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF00A000);
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Pausing and resuming as after a return from another app, the editor must keep the typed
        // name across this cycle.
        controller.pause().stop().restart().start().resume(); // back from the picker
        AppStartTest.idle(0);

        form = MainActivityTest.current(activity).getView();
        assertEquals("Picland", ((EditText) form.findViewById(ViewIds.nameEdit)).getText().toString());
        form.findViewById(ViewIds.randomCodeButton).performClick();
        String code = ((EditText) form.findViewById(ViewIds.codeEdit)).getText().toString();
        form.findViewById(ViewIds.applyButton).performClick();
        AppStartTest.idle(300);
        ProvinceRecord saved = GameDbQueries.findSingleGameByCode(activity.application, code);
        // The stored image path ends with the picked file's URI after a prefix, and the stored
        // image bytes are not empty.
        assertEquals("2;8;" + Uri.fromFile(png), saved.getImagePath());
        assertTrue(saved.getImage().length > 0);
    }

    @Test
    public void pageIsCreatedWithItsKindAndEntriesAndListed() throws Exception {
        MainActivity activity = AppStartTest.startWithData();
        // Set field by field with status 1 and centre L_PL05; its code L_77 is the holder of
        // L_PL05 expected on the new page.
        ProvinceRecord avalon = new ProvinceRecord(); // as the province editor leaves it
        avalon.setCode("L_77");
        avalon.setItemType(3);
        avalon.setStatus(1);
        avalon.setName("Avalon");
        avalon.setCenter("L_PL05");
        activity.application.getDataManager().insertGame(avalon);

        MainActivityTest.select(activity, R.id.nav_all);
        // The floating button of the all-pages screen opens the page editor.
        MainActivityTest.current(activity).getView().findViewById(ViewIds.fab).performClick();
        AppStartTest.idle(0);
        View form = MainActivityTest.current(activity).getView();
        ((EditText) form.findViewById(ViewIds.nameEdit)).setText("My page");
        ((Spinner) form.findViewById(ViewIds.kindSpinner)).setSelection(3);
        AppStartTest.idle(0);
        form.findViewById(ViewIds.saveButton).performClick();
        // Kind 3 needs entries, so saving without any is refused with the entries label in the
        // message.
        assertEquals("Missing value. " + activity.getString(StringIds.entriesLabel), lastMessage());
        form.findViewById(ViewIds.chooseButton).performClick();
        AppStartTest.idle(0);
        // The choose dialog lists Avalon first; checking it and pressing OK makes it the page's
        // entry.
        ShadowAlertDialog entries = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Avalon", entries.getItems()[0].toString());
        entries.clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((Spinner) form.findViewById(ViewIds.subtypeSpinner)).setSelection(1);
        AppStartTest.idle(0);
        form.findViewById(ViewIds.saveButton).performClick();
        AppStartTest.idle(500);

        // Read back by name and code 0, the page's type equals the kind picked, 3.
        CountryRecord page = GameDbQueries.findSingleByNameAndCode(activity.application, "My page", 0);
        assertEquals(3, page.getType());
        assertTrue(rowTexts(MainActivityTest.current(activity).getView().findViewById(ViewIds.listView))
                .contains("My page;"));
        // the chosen province holds its parent province on the new page
        String holder = null;
        // Scans the page's linked rows for L_PL05 and keeps the name of its row as the holder.
        for (Object row : GameDbQueries.listGameLinked(activity.application, page.getId())) {
            RecordItem province = (RecordItem) row;
            if (province.getCode().equals("L_PL05")) holder = province.getName();
        }
        assertEquals("L_77", holder);
    }

    /** Opens screen 2 from the provinces list's add button, reached after Province names, with a two-band image type. */
    private static View newProvince(MainActivity activity) throws InterruptedException {
        MainActivityTest.select(activity, R.id.nav_edit_provinces);
        MainActivityTest.select(activity, R.id.nav_provinces);
        MainActivityTest.current(activity).getView().findViewById(ViewIds.addButton).performClick();
        AppStartTest.idle(0);
        View form = MainActivityTest.current(activity).getView();
        ((Spinner) form.findViewById(ViewIds.typeSpinner)).setSelection(2);
        AppStartTest.idle(0);
        return form;
    }

    /** Taps a colour view of the editor and the swatch at index in the colour picker. */
    private static void pickColour(MainActivity activity, View colour, int index) throws InterruptedException {
        colour.performClick();
        AppStartTest.idle(0);
        Fragment editor = MainActivityTest.current(activity);
        // The picker is a DialogFragment found by its tag in the editor's parent fragment manager.
        // Its swatches are the children of the first view inside the dialog's custom panel, so
        // index picks a swatch by position.
        DialogFragment picker =
                (DialogFragment) editor.getParentFragmentManager().findFragmentByTag("color_picker_dialog");
        ViewGroup custom = picker.getDialog().findViewById(androidx.appcompat.R.id.custom);
        ((ViewGroup) custom.getChildAt(0)).getChildAt(index).performClick();
        AppStartTest.idle(0);
    }

    private static String text(View form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private static String lastMessage() {
        // Returns the message of the most recently shown AlertDialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Builds each row fresh with getView and returns the badge background colour of the first row
     * whose title matches, or 0 when none matches.
     */
    private static int badgeColour(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(ViewIds.itemTitle)).getText().toString())) {
                return ((ColorDrawable) row.findViewById(ViewIds.itemBadge).getBackground()).getColor();
            }
        }
        return 0;
    }

    /** The texts of every row of a list screen, as its adapter draws them. */
    private static String rowTexts(ListView list) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), texts);
        }
        return texts.toString();
    }

    /**
     * Walks the view depth first in child order and appends each TextView's text followed by ';'.
     * EditText and Button extend TextView, so their texts are collected too.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) texts.append(((TextView) view).getText()).append(';');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
