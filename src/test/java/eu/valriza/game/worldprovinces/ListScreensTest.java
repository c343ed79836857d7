/*
 * Robolectric tests that drive MainActivity's pages, provinces and province-name list screens
 * through the drawer, context menus and dialogs, then check both the rows the adapters build and
 * the stored data. Each test starts from a fresh activity, opens a screen with open, and calls
 * idle after every action so that posted and worker-thread results arrive before any assertion.
 * Screens are looked up again through current() after any step that can replace them, and never
 * kept across such a step. The static helpers idle, menu and rowTexts are package-visible, and
 * MapTest's country picking reads rows through rowTexts.
 */
package eu.valriza.game.worldprovinces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.util.GameDbQueries;
import database.CountryRecord;
import database.ProvinceRecord;

/** The list screens (pages 10, provinces 1, province names 40, rename 41) through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    private MainActivity activity;
    /**
     * The drawer's menu, fetched once per test so that open can look its items up by id.
     */
    private Menu drawer;

    @Before
    public void buildData() throws Exception {
        // The page count of 1 and the 13 province names asserted below come from the data this
        // start builds.
        activity = AppStartTest.startWithData();
        drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void pagesAreSearchedDuplicatedResetAndDeleted() throws Exception {
        Fragment pages = open(R.id.nav_all);
        assertEquals("1", count(pages));
        ((EditText) pages.getView().findViewById(ViewIds.searchBox)).setText("wor");
        idle();
        // Turning the list into a string and stripping brackets, commas and spaces makes [World]
        // read World, so this holds only when the single row World is left after the search.
        assertEquals("World", rowTexts(pages, ViewIds.listView, ViewIds.listItemDetail).toString()
                .replaceAll("[\\[\\] ,]", ""));

        menu(pages, 6, 1); // duplicate
        confirm();
        // The screen is fetched again after the confirm, not reused, before its rows are read.
        pages = current();
        // The copy shows up both as a row and as a stored page, named World1.
        assertEquals(List.of("World", "World1"), rowTexts(pages, ViewIds.listView, ViewIds.listItemDetail));
        assertEquals(List.of("World", "World1"), pageNames());

        // Adapter position 1 is the World row, because position 0 holds the header; this is also
        // why the menu positions on this screen start at 1.
        long world = ((ProvinceListFragment2) pages).getItemAt(1).getId();
        // Both placeholders take the page id: the lowest assignment row of the page is pointed at
        // the page's highest mc row, so its mc_id no longer equals its pc_value and moved counts
        // 1.
        assertEquals(1, sql("update pc set mc_id = (select max(_id) from mc where ma_id = ?) where _id ="
                + " (select min(pc._id) from pc join mc on mc._id = pc.mc_id where mc.ma_id = ?)", world));
        assertEquals(1, moved(world));
        menu(pages, 5, 1); // reset
        confirm();
        // The reset must put every moved assignment of the page back, so the count falls from 1 to
        // 0.
        assertEquals(0, moved(world));
        // The count text now reads 2, for World and World1.
        assertEquals("2", count(current()));

        // Position 2 is the second row after the header, which is World1.
        menu(current(), 2, 2); // delete World1
        confirm();
        assertEquals(List.of("World"), pageNames());
        assertEquals(List.of("World"), rowTexts(current(), ViewIds.listView, ViewIds.listItemDetail));
    }

    @Test
    public void provincesAreSearchedAndSorted() throws Exception {
        // Three provinces are written straight to the database, two of them starting with B, so
        // the sort and the search have names to tell apart.
        for (String name : new String[] {"Avalon", "Borduria", "Bergonia"}) {
            ProvinceRecord r = new ProvinceRecord();
            r.setCode("T_" + name);
            r.setItemType(3);
            r.setStatus(1);
            r.setName(name);
            activity.application.getDataManager().insertGame(r);
        }
        Fragment list = open(R.id.nav_provinces);
        // The first open lists titles ascending; a single sort click reverses them.
        assertEquals(List.of("Avalon", "Bergonia", "Borduria"), rowTexts(list, ViewIds.itemList, ViewIds.itemTitle));

        list.getView().findViewById(ViewIds.sortButton).performClick();
        idle();
        assertEquals(List.of("Borduria", "Bergonia", "Avalon"), rowTexts(list, ViewIds.itemList, ViewIds.itemTitle));

        ((EditText) list.getView().findViewById(ViewIds.searchEdit)).setText("b");
        idle();
        // Neither Borduria nor Bergonia contains a lowercase b, so the count of 2 shows that the
        // search ignores case, while Avalon drops out.
        assertEquals("2", count(list));
        list.getView().findViewById(ViewIds.clearFiltersButton).performClick();
        // No idle is needed here: the count is already back to all three rows right after the
        // click.
        assertEquals("3", count(list)); // clear filters: the search goes too

        menu(list, 3, 0); // open: the world map
        // Opening the map takes several looper rounds, so this polls up to 50 idle rounds until a
        // MapFragment is shown.
        for (int i = 0; i < 50 && !(current() instanceof MapFragment); i++) {
            idle();
        }
        assertTrue(current() instanceof MapFragment);
    }

    @Test
    public void provinceNamesAreFilteredAndRenamed() throws Exception {
        Fragment names = open(R.id.nav_edit_provinces);
        assertEquals("13", count(names));
        // Subcarpathia coming first shows the descending order of a first open.
        assertEquals("Subcarpathia", provinceNames(names).get(0)); // first open: by name, descending
        ((EditText) names.getView().findViewById(ViewIds.searchEdit)).setText("sil");
        idle();
        // Only the two Silesia names match sil, and they stay in descending order.
        assertEquals(List.of("Silesia Minor", "Silesia"), provinceNames(names));
        names.getView().findViewById(ViewIds.clearSearchButton).performClick();
        // The sort-name button flips the order: one click gives ascending with Bavaria first, and
        // the second click at 124 brings back descending for the rest of the test.
        names.getView().findViewById(ViewIds.sortNameButton).performClick();
        idle();
        assertEquals("Bavaria", provinceNames(names).get(0));
        names.getView().findViewById(ViewIds.sortNameButton).performClick();
        idle();

        names.getView().findViewById(ViewIds.pickSelectionButton).performClick();
        idle();
        // The selection dialog's entry list is held so that it can be read again after the group
        // button refills it.
        ListView entries = ShadowDialog.getLatestDialog().findViewById(ViewIds.entryList);
        ShadowDialog.getLatestDialog().findViewById(ViewIds.groupOption4).performClick(); // Group 3
        idle();
        assertEquals(List.of("Czechia"), rowTexts(entries, ViewIds.rowName));
        // Picking Czechia limits the names list to its three provinces, still in descending order.
        entries.performItemClick(null, 0, 0);
        idle();
        assertEquals(List.of("Silesia Minor", "Moravia", "Bohemia"), provinceNames(names));

        // Position 2 of the filtered list is Bohemia, the third row.
        menu(names, 1, 2); // rename Bohemia
        Fragment rename = current();
        EditText name = rename.getView().findViewById(ViewIds.nameEdit);
        // An empty name must be refused by an alert carrying the nameRequired text, and the rename
        // screen must stay shown.
        name.setText("");
        rename.getView().findViewById(ViewIds.saveButton).performClick();
        idle();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(refused).getMessage().toString()
                .contains(activity.getString(ResourceIds3.nameRequired)));
        assertTrue(current() instanceof ProvinceNameFragment);

        name.setText("Bohemia Nova");
        rename.getView().findViewById(ViewIds.saveButton).performClick();
        // The id is read from the rename screen so that the saved name can be checked in the
        // database afterwards.
        long id = ((ProvinceNameFragment) rename).provinceId;
        // Saving returns to the province-names screen, which is a WorldMapFragment, so this waits
        // up to 20 rounds for it.
        for (int i = 0; i < 20 && !(current() instanceof WorldMapFragment); i++) {
            idle();
        }
        idle();
        assertEquals("Bohemia Nova", GameDbQueries.findSingleById(activity.application, id).getName());
        // The filter set before the rename still holds, now showing the new name.
        assertEquals(List.of("Silesia Minor", "Moravia", "Bohemia Nova"), provinceNames(current()));

        ((ListView) current().getView().findViewById(ViewIds.provincesList)).performItemClick(null, 0, 0);
        // Tapping the first province row opens its map, which takes several rounds.
        for (int i = 0; i < 50 && !(current() instanceof MapFragment); i++) {
            idle();
        }
        assertTrue(current() instanceof MapFragment);
    }

    @Test
    public void theRowThatHeldTheAdShowsTheNextEntryWhenReused() throws Exception {
        for (int i = 0; i < 6; i++) { // six provinces and six more pages: each list gets its ad row
            ProvinceRecord r = new ProvinceRecord();
            r.setCode("T_P" + i);
            r.setItemType(3);
            r.setStatus(1);
            r.setName("P" + i);
            activity.application.getDataManager().insertGame(r);
            activity.application.getDataManager().insertMatch(new CountryRecord(0, "Page" + i, 0, 1, i, 0, 0, 0, 0));
        }
        // Each list is checked at the position its ad row takes; pages use 6 instead of 5 because
        // of the header.
        assertAdRowReused(open(R.id.nav_provinces), ViewIds.itemList, ViewIds.itemTitle, 5);
        assertAdRowReused(open(R.id.nav_all), ViewIds.listView, ViewIds.listItemDetail, 6); // after the header
        assertAdRowReused(open(R.id.nav_edit_provinces), ViewIds.provincesList, ViewIds.thumbItemName, 5);
    }

    /** The row of the ad (hidden: no ad fills), handed back for the next entry, shows that entry. */
    private static void assertAdRowReused(Fragment screen, int listId, int textId, int ad) {
        // Builds row ad+1 twice, once new and once from the view of the ad row, and requires the
        // two to show the same text and the reused one to be visible.
        ListView list = screen.getView().findViewById(listId);
        View fresh = list.getAdapter().getView(ad + 1, null, list);
        // The view built for the ad row is passed in as convertView, as a ListView does when it
        // recycles rows while scrolling.
        View reused = list.getAdapter().getView(ad + 1, list.getAdapter().getView(ad, null, list), list);
        TextView text = reused.findViewById(textId);
        // The ad row is hidden when no ad fills it, so a recycled row must be made visible again.
        assertEquals(View.VISIBLE, reused.getVisibility());
        // If the recycled view has no text view, the right side is null and fails against the new
        // row's text.
        assertEquals(((TextView) fresh.findViewById(textId)).getText().toString(), text == null ? null : text.getText().toString());
    }

    static void idle() throws Exception {
        // Six rounds of a 60 ms sleep and a main-looper drain, about 360 ms in all, give worker
        // threads time to post results and let work posted by one round run in the next.
        for (int i = 0; i < 6; i++) {
            Thread.sleep(60);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Fragment current() {
        // The shown screen is the fragment under the activity's own fragmentTag.
        return activity.getSupportFragmentManager().findFragmentByTag(activity.fragmentTag);
    }

    private Fragment open(int navId) throws Exception {
        activity.onNavigationItemSelected(drawer.findItem(navId));
        idle();
        return current();
    }

    /**
     * Stands in for a long-press choice: the menu item reports the given adapter position as its
     * menu info, with no target view and id 0, so the screen must act on the position alone.
     */
    static void menu(Fragment fragment, int itemId, int position) throws Exception {
        fragment.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        });
        idle();
    }

    private void confirm() throws Exception {
        // Presses the positive button of the latest alert, the confirmation the screen just
        // showed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // a delete runs on a worker thread behind a progress dialog
        for (int i = 0; i < 30 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            // Up to 30 extra rounds are spent while the latest dialog, the progress dialog, is
            // still showing.
            idle();
        }
        idle();
    }

    private static String count(Fragment fragment) {
        // The count is compared as the text shown on screen, not as a number.
        return ((TextView) fragment.getView().findViewById(ViewIds.countText)).getText().toString();
    }

    static List<String> rowTexts(Fragment fragment, int listId, int textId) {
        return rowTexts((ListView) fragment.getView().findViewById(listId), textId);
    }

    static List<String> rowTexts(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        // Every row is built new from the adapter with no convertView; rows with no such text
        // view, or with an empty text, are left out, so hidden ad rows and the header do not
        // count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row == null ? null : row.findViewById(textId);
            if (text != null && text.getText().length() > 0) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static List<String> provinceNames(Fragment names) {
        return rowTexts(names, ViewIds.provincesList, ViewIds.thumbItemName);
    }

    private List<String> pageNames() {
        List<String> names = new ArrayList<>();
        // Code 0 lists the pages, as CountryRecord rows, in the order the query returns them.
        for (Object page : GameDbQueries.listByCode(activity.application, 0)) {
            names.add(((CountryRecord) page).getName());
        }
        return names;
    }

    private int sql(String update, long page) {
        String id = String.valueOf(page);
        // The same id fills both placeholders; because execSQL gives no count back, the moved
        // count is returned instead of the number of rows changed.
        activity.application.getDataManager().getDatabase().execSQL(update, new String[] {id, id});
        return moved(page);
    }

    /** Assignments of the page that are not with their first owner. */
    private int moved(long page) {
        // Counts the page's assignment rows whose mc_id differs from their pc_value; a count query
        // always yields one row, and try-with-resources closes the cursor.
        try (Cursor c = activity.application.getDataManager().getDatabase().rawQuery(
                "select count(*) from pc join mc on mc._id = pc.mc_id where mc.ma_id = ? and pc.mc_id <> pc.pc_value",
                new String[] {String.valueOf(page)})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
