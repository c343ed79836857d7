/*
 * Robolectric tests that play a page's map through WorldMapView as a user would: the view is drawn
 * into a bitmap, taps are sent as touch events at where buttons and province centres were drawn,
 * and the results are read from GameState owners, province counts stored for the page and pixel
 * colours. tapButton, tapProvince and pixel each draw first, because button rectangles and
 * province points are taken from the latest drawing. openMap waits until the same MapFragment has
 * stayed shown for several rounds, since the map opens only once the world has loaded. Native
 * graphics mode is set so that drawing yields real pixels for pixel to read.
 */
package eu.valriza.game.worldprovinces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Message;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import app.game.state.MapTile;
import app.map.WorldMapView;
import app.settings.PrefsStore;
import app.util.GameDbQueries;
import database.CountryRecord;

/** A page's map: its drawn buttons, the picker, rounds, colours, zoom and tutorial, as MainActivity joins them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {

    @Test
    public void theMainScreensMapIsPlayedThroughItsDrawnButtons() throws Exception {
        MainActivity activity = AppStartTest.startWithData();
        MapFragment map = openMap(activity, null); // the main screen's map, right after the build
        GameState world = activity.application.getConfigManager().getData();
        CountryRecord page = GameDbQueries.findPageById(activity.application, world.getWorldId());
        WorldMapView view = mapView(map);
        // The world from the start data holds 13 provinces, the same 13 the province-names list
        // counts.
        assertEquals(13, world.getProvinces().size());
        long de01 = world.getItem("L_DE01").getKey().getId();
        assertEquals(0xFF5070D0, pixel(view, de01)); // Germany's colour

        long poland = world.getArmy("L_PL05").getId();
        long germany = world.getArmy("L_DE01").getId();
        tapProvince(view, view.getSelectedPolygon()); // off with the first view's selection
        tapButton(view, MapTile.VALUE_D); // Play
        tapButton(view, MapTile.VALUE_E); // the country picker
        choose("Poland");
        // With Poland chosen, tapping DE01 moves it to Poland: Poland's count goes from 6 to 7 and
        // the page records round 1.
        tapProvince(view, de01);
        assertEquals(poland, world.getArmy("L_DE01").getId());
        assertEquals(7, provincesOf(activity, page, "L_PL"));
        assertEquals(1, GameDbQueries.findPageById(activity.application, page.getId()).getCurrentRound());
        assertEquals(0xFFD05050, pixel(view, de01)); // drawn in Poland's colour

        // Round buttons replay the stored rounds: going back gives DE01 to Germany again and
        // Poland 6 provinces, and going forward gives 7 once more.
        tapButton(view, MapTile.VALUE_B); // previous round
        assertEquals(germany, world.getArmy("L_DE01").getId());
        assertEquals(6, provincesOf(activity, page, "L_PL"));
        tapButton(view, MapTile.VALUE_C); // next round
        assertEquals(poland, world.getArmy("L_DE01").getId());
        assertEquals(7, provincesOf(activity, page, "L_PL"));

        tapButton(view, MapTile.VALUE_A);
        tapButton(view, MapTile.VALUE_A); // map set "2.Select all"
        tapButton(view, MapTile.VALUE_E); // drops the chosen country
        tapButton(view, MapTile.VALUE_E);
        choose("Germany"); // Germany takes back its provinces
        // Germany is back at 3 provinces and this counts as a new round, so the page's round is
        // now 2.
        assertEquals(3, provincesOf(activity, page, "L_DE"));
        assertEquals(germany, world.getArmy("L_DE01").getId());
        assertEquals(2, GameDbQueries.findPageById(activity.application, page.getId()).getCurrentRound());

        tapProvince(view, de01);
        tapButton(view, MapTile.LOW_W); // Alliance: the selection is marked
        assertEquals(0xFFFFEB3B, pixel(view, de01));
    }

    @Test
    public void pinchZoomChangesTheScaleAndHelpStartsTheTutorial() throws Exception {
        MainActivity activity = AppStartTest.startWithData();
        // The start mode is stored before the map opens.
        new PrefsStore(activity).setIntPref(PrefsStore.mapStartMode, 1);
        MapFragment map = openMap(activity, GameDbQueries.findFirstByCode(activity.application, 0));
        WorldMapView view = mapView(map);

        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Robolectric gives no real surface, so the holder's callbacks are called by hand; zooming
        // is checked only while the surface exists.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        float before = view.getScale();
        map.onItemChanged(null, MapTile.ACTION_ZOOM_IN, true, false, 1f, 0, 0, 0, "", "", 0, 0);
        AppStartTest.idle(1000);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
        // Zoom in multiplies the scale by 1.2 and zoom out by 0.9, so a scale of 1.0 becomes 1.2
        // and then 1.08.
        assertEquals(before * 1.2f, view.getScale(), 0.001f);

        // the surface comes back after a pause and the map still draws and zooms
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        map.onItemChanged(null, MapTile.ACTION_ZOOM_OUT, true, false, 1f, 0, 0, 0, "", "", 0, 0);
        AppStartTest.idle(1000);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
        assertEquals(before * 1.2f * 0.9f, view.getScale(), 0.001f);

        MenuItem help = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_help);
        activity.onNavigationItemSelected(help);
        AppStartTest.idle(0);
        // The help dialog's list is found by walking its window's view tree; item 1 starts a
        // tutorial of 5 steps.
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        shadowOf(list).performItemClick(1);
        AppStartTest.idle(0);
        assertEquals(5, view.getActualTutorial().getItemCount());
        // The first step waits on the Play button.
        assertEquals(MapTile.VALUE_D, view.getActualTutorial().getActiveId());

        // run to its end by the buttons it names: Play, the map set, the picker, a province, Play
        GameState world = activity.application.getConfigManager().getData();
        long czechia = world.getArmy("L_CZ01").getId();
        tapButton(view, MapTile.VALUE_D);
        tapButton(view, MapTile.VALUE_A);
        tapButton(view, MapTile.VALUE_E);
        choose("Czechia");
        tapProvince(view, world.getItem("L_DE01").getKey().getId()); // swaps Germany's and Czechia's provinces
        // After the province tap the tutorial waits on VALUE_H, and DE01 is now Czechia's.
        assertEquals(MapTile.VALUE_H, view.getActualTutorial().getActiveId());
        assertEquals(czechia, world.getArmy("L_DE01").getId());
        tapButton(view, MapTile.VALUE_H);
        assertTrue(view.getActualTutorial().isAllDone());
        // Finishing the last step marks the tutorial done and leaves no steps.
        assertEquals(0, view.getActualTutorial().getItemCount());
    }

    /** The map of the page, opened from the pages list (msg 10); with no page, the one shown. */
    private static MapFragment openMap(MainActivity activity, CountryRecord page) throws Exception {
        // Message 10 with a page opens that page's map; with no page, whatever map the start shows
        // is used.
        if (page != null) activity.messageHandler.sendMessage(Message.obtain(activity.messageHandler, 10, page));
        // the map opens once the world has loaded (message 31); wait until it stays shown
        Fragment shown = null;
        // Up to 150 rounds of idle(100); steady counts rounds in a row in which the same
        // MapFragment, with a view, is shown, and five such rounds end the wait; if it never
        // settles, the last fragment seen is cast as is.
        for (int i = 0, steady = 0; i < 150 && steady < 5; i++) {
            AppStartTest.idle(100);
            Fragment now = current(activity);
            steady = now == shown && now instanceof MapFragment && now.getView() != null ? steady + 1 : 0;
            shown = now;
        }
        return (MapFragment) shown;
    }

    private static Fragment current(MainActivity activity) {
        // Found by container id here, not by tag as in the other tests.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static WorldMapView mapView(MapFragment map) {
        // The map view is the first child of the map container.
        return (WorldMapView) ((ViewGroup) map.getView().findViewById(R.id.map_container)).getChildAt(0);
    }

    static void tap(View view, float x, float y) throws Exception {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, with no move between them, so the view
        // reads a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppStartTest.idle(0);
    }

    /** Draws the view as its surface does, so that the buttons stand where they are drawn. */
    private static Bitmap draw(WorldMapView view) {
        // The bitmap is the size of the view, so drawn coordinates and touch coordinates match.
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        return picture;
    }

    private static void tapButton(WorldMapView view, int index) throws Exception {
        draw(view);
        // Each map element is a MapTile; the first with the wanted index is tapped at the centre
        // of its rectangle, and an AssertionError is thrown if none has it.
        for (Object element : view.mapElements) {
            MapTile button = (MapTile) element;
            if (button.index == index) {
                tap(view, (button.left + button.right) / 2, (button.top + button.bottom) / 2);
                return;
            }
        }
        throw new AssertionError("no button " + index);
    }

    private static void tapProvince(WorldMapView view, long id) throws Exception {
        draw(view);
        // The province's centre point is read after the drawing, so it matches what is on screen.
        WorldMapView.MapPoint centre = view.findMapPoint(id);
        tap(view, centre.x, centre.y);
    }

    private static int pixel(WorldMapView view, long id) {
        Bitmap picture = draw(view);
        WorldMapView.MapPoint centre = view.findMapPoint(id);
        // The pixel at the province centre, with its coordinates cut to whole pixels, gives the
        // colour the province was drawn in.
        return picture.getPixel((int) centre.x, (int) centre.y);
    }

    /** Taps a country in the province picker, which posts it as message 30. */
    private static void choose(String name) throws Exception {
        // The picker's list is read through ListScreensTest.rowTexts, so its index counts only
        // rows that show a name and matches the click position as long as no empty row comes
        // before it.
        ListView entries = ShadowDialog.getLatestDialog().findViewById(ViewIds.entryList);
        entries.performItemClick(null, ListScreensTest.rowTexts(entries, ViewIds.rowName).indexOf(name), 0);
        AppStartTest.idle(0);
    }

    private static int provincesOf(MainActivity activity, CountryRecord page, String country) {
        // Each row of the page's province states is a RecordItem whose code names a country and
        // whose count is its number of provinces; -1 means the country has no row.
        for (Object row : GameDbQueries.getProvinceStates(activity.application, page.getId())) {
            if (((database.RecordItem) row).getCode().equals(country)) return ((database.RecordItem) row).getCount();
        }
        return -1;
    }

    private static <T> T find(View root, Class<T> type) {
        // Depth-first search in child order, starting with the root itself; the first view of the
        // type is returned, or null if there is none.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
