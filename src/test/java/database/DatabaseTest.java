/*
 * Runs the data layer against Robolectric's SQLite. Before each test the application's DataAccess
 * fills an empty database and reports progress strings; each test then reads and changes it
 * through GameDbQueries. The tests cover the fill's row counts and links, and a page's creation,
 * copy, reset and deletion with its rows. They also step one ownership round back and forward,
 * both through DataAccess codes and through MapStateHelper, bind a number with bindValueNullable,
 * and check an insert refused by a foreign key. Expected counts come from the resource arrays
 * named in ArrayIds, not from fixed numbers.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.TypedArray;
import android.database.sqlite.SQLiteStatement;

import app.util.GameDbQueries;
import eu.valriza.game.worldprovinces.ArrayIds;
import eu.valriza.game.worldprovinces.SplashActivity;
import eu.valriza.game.worldprovinces.TMApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rounds.MapStateHelper;

/** The data layer over the real SQLite: the first fill, pages, the hi rounds. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private TMApplication app;
    private DataAccess data;
    /**
     * Collects the first value of each progress report in order; the last one is checked after the
     * fill.
     */
    private final List<String> progress = new ArrayList<String>();

    @Before
    public void fill() {
        app = (TMApplication) RuntimeEnvironment.getApplication();
        // the data manager GameApplication builds from the application context
        data = app.getDataManager();
        // The fill must start from an empty data version, so each test works on a database the
        // fill built from nothing.
        assertTrue(GameDbQueries.isDataVersionEmpty(app));
        data.populateDatabase(new SplashActivity.LoadingTask.ProgressListener() {
            @Override
            public void onProgress(String... values) {
                progress.add(values[0]);
            }
        });
    }

    /**
     * Runs a single-value query and returns the first column of its first row, closing the cursor
     * before returning.
     */
    private int count(String sql, String... args) {
        android.database.Cursor c = data.getDatabase().rawQuery(sql, args);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /**
     * Returns the length of a resource typed array; recycle hands the array back once its length
     * is read.
     */
    private int rows(long arrayId) {
        TypedArray a = app.getResources().obtainTypedArray((int) arrayId);
        int n = a.length();
        a.recycle();
        return n;
    }

    @Test
    public void fillBuildsTheWorldAndStampsTheVersion() {
        assertTrue(GameDbQueries.isDataVersionCurrent(app));
        // The last progress value is "100" once the fill ends.
        assertEquals("100", progress.get(progress.size() - 1));
        int countries = rows(ArrayIds.countries);
        int provinces = rows(ArrayIds.provinces);
        assertEquals(countries, count("select count(*) from co"));
        assertEquals(provinces, count("select count(*) from pr"));
        // every province linked to its country, one player per country, one assignment per province
        Province p = GameDbQueries.findByName(app, "L_PL05");
        assertEquals(GameDbQueries.findGameByTag(app, "L_PL").getId(), p.getCountryId());
        assertNotNull(GameDbQueries.findByName(app, "T_OC01"));
        // The first page with code 0 is the one the fill made.
        CountryRecord page = GameDbQueries.findFirstByCode(app, 0);
        assertEquals(countries, GameDbQueries.listGameChildren(app, page.getId()).size());
        List<Assignment> held = GameDbQueries.listByParent(app, page.getId());
        assertEquals(provinces, held.size());
        Assignment a = GameDbQueries.findSingleByPair(app, p.getId(), page.getId());
        assertEquals("L_PL", GameDbQueries.findSingleStepById(app, a.getPlayerId()).getCode());
    }

    @Test
    public void pageIsCreatedDuplicatedResetAndDeletedWithItsRows() {
        int provinces = rows(ArrayIds.provinces);
        // A new page starts with one assignment per province, like the filled page.
        long id = GameDbQueries.createPage(app, "Second");
        assertEquals(provinces, GameDbQueries.listByParent(app, id).size());
        CountryRecord page = GameDbQueries.findPageById(app, id);

        // move one province on the new page, then copy the page
        Province p = GameDbQueries.findByName(app, "L_PL05");
        Assignment a = GameDbQueries.findSingleByPair(app, p.getId(), id);
        // Players belong to a page, so L_DE's player is looked up by this page and the country's
        // id together.
        long de = GameDbQueries.findSingleStepByPair(app, id, GameDbQueries.findGameByTag(app, "L_DE").getId()).getId();
        long pl = a.getPlayerId();
        a.setPlayerId(de);
        GameDbQueries.saveAssignment(app, a);
        // An empty string is the success result of duplicatePage, resetPage and
        // deletePageTransaction. The copy is named after the original with 1 appended, here
        // "Second1", and keeps the moved province with L_DE.
        assertEquals("", GameDbQueries.duplicatePage(app, page));
        CountryRecord copy = GameDbQueries.findSingleByNameAndCode(app, "Second1", 0);
        assertNotNull(copy);
        Assignment copied = GameDbQueries.findSingleByPair(app, p.getId(), copy.getId());
        assertEquals("L_DE", GameDbQueries.findSingleStepById(app, copied.getPlayerId()).getCode());

        // Reset gives L_PL05 back to the player it had when the page was created.
        assertEquals("", GameDbQueries.resetPage(app, page));
        assertEquals(pl, GameDbQueries.findSingleByPair(app, p.getId(), id).getPlayerId());

        assertEquals("", GameDbQueries.deletePageTransaction(app, page));
        assertNull(GameDbQueries.findPageById(app, id));
        // Deleting the page removes its assignments and players, while the copy still has one
        // assignment per province.
        assertEquals(0, GameDbQueries.listByParent(app, id).size());
        assertEquals(0, GameDbQueries.listGameChildren(app, id).size());
        assertEquals(provinces, GameDbQueries.listByParent(app, copy.getId()).size());
    }

    @Test
    public void historyRoundIsRecordedSteppedBackAndForward() {
        long page = GameDbQueries.findFirstByCode(app, 0).getId();
        String pageId = String.valueOf(page);
        Province p = GameDbQueries.findByName(app, "L_PL05");
        Assignment a = GameDbQueries.findSingleByPair(app, p.getId(), page);
        long from = a.getPlayerId();
        long to = GameDbQueries.findSingleStepByPair(app, page, GameDbQueries.findGameByTag(app, "L_CZ").getId()).getId();

        // Records the move of one assignment from one player to another on this page; the move
        // itself is saved separately by the next two lines.
        data.applyUpdate(new String[] {"01", String.valueOf(a.getId()), String.valueOf(from), String.valueOf(to), "0", "1"});
        a.setPlayerId(to);
        GameDbQueries.saveAssignment(app, a);
        // The page's round statistics now count one round.
        assertEquals(1, data.queryRoundStats(new String[] {"04", pageId}).round);
        // The changes of round 1 on this page name the new holder, L_CZ.
        List changes = data.queryPlayers(new String[] {"1031", pageId, "1"});
        assertEquals("L_CZ", ((ResourceRecord) changes.get(0)).getLabel());

        // Stepping round 1 back restores the earlier player, and stepping it forward gives the new
        // one again.
        data.applyUpdate(new String[] {"03", pageId, "1"});
        assertEquals(from, GameDbQueries.findSingleByPair(app, p.getId(), page).getPlayerId());
        data.applyUpdate(new String[] {"04", pageId, "1"});
        assertEquals(to, GameDbQueries.findSingleByPair(app, p.getId(), page).getPlayerId());
    }

    @Test
    public void swapRoundIsSteppedBackAndForwardProvinceByProvince() {
        long page = GameDbQueries.findFirstByCode(app, 0).getId();
        long pl = GameDbQueries.findSingleStepByPair(app, page, GameDbQueries.findGameByTag(app, "L_PL").getId()).getId();
        long de = GameDbQueries.findSingleStepByPair(app, page, GameDbQueries.findGameByTag(app, "L_DE").getId()).getId();
        long pl05 = GameDbQueries.findByName(app, "L_PL05").getId();
        long de01 = GameDbQueries.findByName(app, "L_DE01").getId();
        // as the map's swap does: both players' provinces change hands in one round
        MapStateHelper rounds = new MapStateHelper(app, page, 0);
        rounds.recordSwap(pl, de, page);
        // Only the two player ids are given, and both belong to this page.
        GameDbQueries.swapPlayerProvinces(app, pl, de);

        // Undoing round 1 returns L_PL05 to L_PL and L_DE01 to L_DE; redoing it swaps them again.
        rounds.undoRound(page, 1);
        assertEquals(pl, GameDbQueries.findSingleByPair(app, pl05, page).getPlayerId());
        assertEquals(de, GameDbQueries.findSingleByPair(app, de01, page).getPlayerId());
        rounds.redoRound(page, 1);
        assertEquals(de, GameDbQueries.findSingleByPair(app, pl05, page).getPlayerId());
        assertEquals(pl, GameDbQueries.findSingleByPair(app, de01, page).getPlayerId());
    }

    @Test
    public void nullableBindTakesAnyNumber() {
        SQLiteStatement s = data.getDatabase().compileStatement("select ?");
        // An Integer bound at index 1 with the flag true is read back as the number 7.
        DatabaseDataSource.bindValueNullable(s, 1, Integer.valueOf(7), true);
        assertEquals(7, s.simpleQueryForLong());
    }

    @Test
    public void foreignKeyRefusesAPlayerOfAMissingPage() {
        long country = GameDbQueries.findGameByTag(app, "L_PL").getId();
        // The count before the insert shows afterwards that no row was added.
        int players = count("select count(*) from mc");
        // page 9999 does not exist: the insert is refused, the facade gives 0 and adds no row
        assertEquals(0, GameDbQueries.insertRecord(app, new PlayerRecord(0, 9999, country, "", "", "", 0, 0, "", 0, 0, "")));
        assertEquals(players, count("select count(*) from mc"));
        assertNull(GameDbQueries.findPageById(app, 9999));
    }
}
