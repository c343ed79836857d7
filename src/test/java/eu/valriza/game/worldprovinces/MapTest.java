package eu.valriza.game.worldprovinces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import eu.valriza.game.worldprovinces.dialogs.ListEntry;
import database.CountryRecord;

/** A page's map: open, select, assign, rounds, zoom and tutorial, as MainActivity joins them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {

    @Test
    public void assignedProvinceIsStoredDrawnAndUndoneByThePreviousRound() throws Exception {
        MainActivity activity = AppStartTest.startWithData();
        CountryRecord page = GameDbQueries.findFirstByCode(activity.application, 0);
        MapFragment map = openMap(activity, page);
        GameState world = activity.application.getConfigManager().getData();
        WorldMapView view = mapView(map);
        assertEquals(13, world.getProvinces().size());

        long poland = world.getArmy("L_PL05").getId();
        long germany = GameDbQueries.findGameByTag(activity.application, "L_DE").getId();
        // the province picker's choice, as EntryPickerDialog posts it
        activity.messageHandler.obtainMessage(30,
                new ListEntry(germany, "L_DE", "Germany", 0, 0, "", 0)).sendToTarget();
        AppStartTest.idle(0);
        tap(view, 550, 325);
        assertTrue(view.getSelectedPolygon() > 0);
        assertEquals(germany, world.getArmy("L_PL05").getId());
        assertEquals(4, provincesOf(activity, page, "L_DE"));
        assertEquals(1, GameDbQueries.findPageById(activity.application, page.getId()).getCurrentRound());

        map.onItemChanged(null, MapTile.ACTION_PREVIOUS_ROUND, false, true, 0, 0, 0, 0, "", "", 0, 0);
        assertEquals(poland, world.getArmy("L_PL05").getId());
        assertEquals(3, provincesOf(activity, page, "L_DE"));

        map.onItemChanged(null, MapTile.ACTION_NEXT_ROUND, false, true, 0, 0, 0, 0, "", "", 0, 0);
        assertEquals(germany, world.getArmy("L_PL05").getId());
        assertEquals(4, provincesOf(activity, page, "L_DE"));
    }

    @Test
    public void pinchZoomChangesTheScaleAndHelpStartsTheTutorial() throws Exception {
        MainActivity activity = AppStartTest.startWithData();
        new PrefsStore(activity).setIntPref(PrefsStore.mapStartMode, 1);
        MapFragment map = openMap(activity, GameDbQueries.findFirstByCode(activity.application, 0));
        WorldMapView view = mapView(map);

        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        float before = view.getScale();
        map.onItemChanged(null, MapTile.ACTION_ZOOM_IN, true, false, 1f, 0, 0, 0, "", "", 0, 0);
        AppStartTest.idle(1000);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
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
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        shadowOf(list).performItemClick(1);
        AppStartTest.idle(0);
        assertEquals(5, view.getActualTutorial().getItemCount());
        assertEquals(MapTile.VALUE_D, view.getActualTutorial().getActiveId());
    }

    private static MapFragment openMap(MainActivity activity, CountryRecord page) throws Exception {
        activity.messageHandler.sendMessage(Message.obtain(activity.messageHandler, 10, page));
        // the map opens once the world has loaded (message 31); wait until it stays shown
        Fragment shown = null;
        for (int i = 0, steady = 0; i < 150 && steady < 5; i++) {
            AppStartTest.idle(100);
            Fragment now = current(activity);
            steady = now == shown && now instanceof MapFragment && now.getView() != null ? steady + 1 : 0;
            shown = now;
        }
        return (MapFragment) shown;
    }

    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static WorldMapView mapView(MapFragment map) {
        return (WorldMapView) ((ViewGroup) map.getView().findViewById(R.id.map_container)).getChildAt(0);
    }

    static void tap(View view, float x, float y) throws Exception {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppStartTest.idle(0);
    }

    private static int provincesOf(MainActivity activity, CountryRecord page, String country) {
        for (Object row : GameDbQueries.getProvinceStates(activity.application, page.getId())) {
            if (((database.RecordItem) row).getCode().equals(country)) return ((database.RecordItem) row).getCount();
        }
        return -1;
    }

    private static <T> T find(View root, Class<T> type) {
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
