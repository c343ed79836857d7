/*
 * Draws a game world map on a SurfaceView and turns touches on it into map and selection events. A
 * DrawThread locks the surface canvas and calls renderMap, which projects the feature polygons
 * through MapEditor, fills them by the current colouring rules, then draws army labels and an
 * overlay of buttons, panels and tutorial text. The touch listener set up in the constructor pans
 * by changing translateX/translateY, hit-tests buttons and polygons, and reports taps through an
 * ItemListener; pinch factors come from a ScaleGestureDetector, and zoomBy queues a zoom that the
 * draw thread applies. The live transform fields have snapshot copies that renderMap refreshes and
 * the draw thread compares to decide between a full frame and an idle blink frame. Mark values on
 * items, set by applySelection and cleared by clearSelection, drive the colours, and the public
 * setters change mode fields and then call refreshMap.
 */
package app.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import app.game.state.BitmapDecoder;
import app.game.state.MapTile;
import app.game.state.TutorialManager;
import app.settings.PrefsStore;
import app.util.AppMethods;
import app.util.DateFormats;
import app.util.GameDbQueries;
import database.ResourceRecord;
import eu.valriza.game.worldprovinces.DimenIds;
import eu.valriza.game.worldprovinces.DrawableIds;
import eu.valriza.game.worldprovinces.GameState;
import eu.valriza.game.worldprovinces.ResourceIds3;
import eu.valriza.game.worldprovinces.StringIds;
import eu.valriza.game.worldprovinces.TMApplication;
import eu.valriza.game.worldprovinces.TextRenderer;
import map.Province;

import java.util.ArrayList;
import java.util.List;

public class WorldMapView extends SurfaceView {
    /**
     * Values compared with configureMapSetType. Type 1 makes applySelection mark the selection and
     * its neighbours with FLAG values, type 2 marks provinces with diplomatic status codes, and
     * type 3 only changes which buttons are highlighted. These fields are static and not final, so
     * an assignment to one would affect every instance.
     */
    public static int SET_TYPE_1 = 1;
    public static int SET_TYPE_2 = 2;
    public static int SET_TYPE_3 = 3;
    /**
     * Values of configureMapSetValue read by applySelection under SET_TYPE_1: value 1 marks the
     * selected item, value 3 marks its neighbours, and value 2 does both.
     */
    public static int SET_VALUE_1 = 1;
    public static int SET_VALUE_2 = 2;
    public static int SET_VALUE_3 = 3;
    /**
     * Mark values stored on items. applySelection sets FLAG_1 on the selected item and FLAG_4 on
     * its neighbours; drawTerritory also tests FLAG_2 and FLAG_3 when picking border and fill
     * colours.
     */
    public static int FLAG_1 = 1;
    public static int FLAG_2 = 2;
    public static int FLAG_3 = 3;
    public static int FLAG_4 = 4;
    /**
     * Static, so the constructor of the latest view overwrites it and drawLegend of every live
     * instance shows that text in the header.
     */
    public static String headerText = "";

    /**
     * Receives onItemChanged calls from the touch handler and the draw thread; it stays null until
     * setOnItemClickListener is called.
     */
    private ItemListener listener = null;
    /**
     * Pixels of finger travel still counted as a tap; also the horizontal margin used when testing
     * whether a point or polygon lies on screen.
     */
    private final int touchSlop = 20;
    /**
     * Vertical margin used with touchSlop in the on-screen tests for polygons and army labels, and
     * added to the map's vertical bounds when panning.
     */
    private final int edgeMargin = 50;

    /**
     * Time of the last ACTION_DOWN, compared at ACTION_UP to limit taps to 600 ms.
     */
    private long lastTouchTime;
    /**
     * Finger position of the previous touch event; ACTION_MOVE resets it after each step, so drag
     * deltas are per event rather than from the start of the gesture.
     */
    private PointF touchDown = new PointF();
    /**
     * Position of ACTION_DOWN, kept for the whole gesture so tap detection measures total travel
     * from the start.
     */
    private PointF lastTouchDown = new PointF();
    private PointF touchMove = new PointF();
    /**
     * Frames drawn by the active branch of the draw loop. Both idle conditions in DrawThread.run
     * need it non-zero, so refreshMap and restoreView set it to 0 to force at least one full
     * frame.
     */
    private long frameCounter = 0;

    /**
     * Makes the 1000000 event, sent when the draw thread centres on a selection, fire once for the
     * life of the view.
     */
    private boolean selectionNotified = false;

    /**
     * Polygon id found under the finger at ACTION_DOWN, 0 if none. renderMap draws that polygon as
     * touched, and ACTION_UP turns it into the selection on a tap; it is cleared at the end of
     * each gesture.
     */
    private long selectedPolygonPrev = 0;
    /**
     * Copies of selectedPolygonPrev, selectedAction and selectedPolygon taken in renderMap; the
     * draw thread compares them with the live fields to see whether anything changed since the
     * last frame.
     */
    private long prevSelectedSnapshot = 0;
    private int lastSelectedAction = 0;

    /**
     * Committed selection, an item id; 0 means nothing is selected. applySelection and
     * clearSelection work from this id.
     */
    private long selectedPolygon = 0;
    private long selectedSnapshot = 0;

    /**
     * Percentages shown in the progress panel; the setters clamp them to 0..100.
     */
    private int progress1 = 0;
    private int progress2 = 0;

    /**
     * Set by setConfiguration; the type picks the colouring and marking rules, the value picks
     * which items applySelection marks under type 1.
     */
    private int configureMapSetType = 0;
    private int configureMapSetValue = 0;

    /**
     * Id passed to gameState.getTicket each render.
     */
    private int legendId = 0;
    /**
     * Measured size cached on first read by getViewHeight and getViewWidth; a read before layout
     * stores 0 and is retried. Nothing in this class resets a non-zero value, so the first
     * measured size sticks.
     */
    private int cachedHeight = 0;
    private int cachedWidth = 0;

    /**
     * Modes pushed by the host screen through setConfiguration and the setters; they choose button
     * texts and icons, which country code a tap reports, and whether the progress panel shows.
     */
    private int statusMap = 0;
    private int polygonSelectedStatus = 0;
    private int flagShowMode = 0;
    private int configureMapSet = 0;
    private boolean labelsEnabled = true;

    /**
     * Zoom thresholds from preferences, in percent of scale: 0 means automatic (compared with
     * marker distance or map height), any other value switches the feature on once scale * 100
     * reaches it.
     */
    private int scaleFlagValue = 0;
    private int scaleNameValue = 0;
    private int scaleBorderValue = 0;
    /**
     * Recomputed in each renderMap; when 0, drawTerritory skips province borders and fills
     * provinces with a brightened country colour.
     */
    private int borderVisible = 1;

    /**
     * Code of the country chosen by the host, "" when none; selectedProvince is the region looked
     * up from it.
     */
    private String polygonCountryCodeSetMap = "";
    private Region2 selectedProvince = null;

    /**
     * Guards against a second ACTION_DOWN before the gesture ends; ACTION_UP and ACTION_POINTER_UP
     * clear it.
     */
    private boolean touchPressed = false;
    /**
     * Index of the on-screen button hit at ACTION_DOWN, 0 for none. While 0, the polygon hit test
     * and panning run; it is reported to the listener at ACTION_UP and reset there.
     */
    private int selectedAction = 0;
    /**
     * Raw list of MapTile buttons. drawLegend builds it when empty, and refreshMap(true) empties
     * it so the next frame rebuilds texts and enabled states.
     */
    public ArrayList mapElements = new ArrayList<>();

    /**
     * Display modes compared against MapTile level constants: modeMapShow gates header, bottom bar
     * and button levels; modeFlagShow gates army labels, the queue panel and the progress panel;
     * flagSelectMode gates the VALUE_Y buttons.
     */
    private int modeMapShow = MapTile.VALUE_N;
    private int modeFlagShow = MapTile.VALUE_Q;
    private int flagSelectMode = MapTile.VALUE_T;
    /**
     * Round range from the host; previous is enabled when currentRound >= firstRound and next when
     * currentRound < lastRound.
     */
    private int currentRound = 0;
    private int roundCount = 0;
    private int firstRound = 0;
    private int lastRound = 0;
    /**
     * Holds the tutorial steps; while not all done, only the play button and the active step's
     * button stay enabled and the draw thread keeps blinking frames coming.
     */
    private TutorialManager tutorial = new TutorialManager();
    /**
     * When 1, drawTerritory applies the full colouring rules; other values draw every polygon with
     * the light fill colour.
     */
    private int darkMode = 0;

    /**
     * Set by restoreView and setSelectedCountry; the draw thread then centres the view on
     * selectedPolygon once and clears it.
     */
    private boolean tutorialPending = false;
    /**
     * Pivot of scaling in view pixels. applyProjection scales around it and zoomBy sets it to the
     * zoom pivot.
     */
    public float offsetX = 0.f;
    public float offsetY = 0.f;
    public boolean scaling = false;
    /**
     * Pan in view pixels, added after scaling in applyProjection; drags add to it and the draw
     * thread overwrites it when centring.
     */
    public float translateX = 0.f;
    public float translateY = 0.f;
    /**
     * Snapshots of pan, scale and pivot taken in renderMap. adjustPan uses them as the previous
     * transform, and the draw thread compares them with the live values.
     */
    private float baseTranslateX = 0.f;
    private float baseTranslateY = 0.f;
    private float scaleSnapshot = 5.f;
    private float offsetSnapshotX = 0.f;
    private float offsetSnapshotY = 0.f;
    /**
     * Scale at or above zoomThresholdLow renders full polygons (renderMode 1), below it simplified
     * ones (renderMode 2).
     */
    private float zoomThresholdLow = 10.f;
    private float zoomThresholdHigh = 50.1f;
    private float scaleStepOne = 10.f;
    /**
     * Drag movement since the previous move event, added to translateX/translateY when the bounds
     * check allows it.
     */
    private float dragDeltaX = 0.f;
    private float dragDeltaY = 0.f;
    /**
     * Non-zero while a pinch is in progress; set to the first finger's x when a second pointer
     * appears and reset at ACTION_UP or when a single finger remains.
     */
    private float pinchDeltaX = 0.f;
    /**
     * Limits used by zoomBy; zoom in clamps to maxScale and zoom out to minScale.
     */
    private float minScale = 0.1f;
    private float maxScale = 1000f;
    /**
     * Current zoom; 1 equals 100 %, as the header shows scale * 100.
     */
    public float scale = 5.f;
    /**
     * Latest factor from ScaleGestureDetector, read by the move handler to report pinch direction.
     */
    private float pinchScale = 1.0f;
    public float strokeScale = 1.0f;
    /**
     * zoomBy stores a target scale and pivot here and sets zoomPending; the draw thread applies
     * them at the top of its loop and clears the flag.
     */
    private boolean zoomPending = false;
    private float zoomPivotX = 0.0f;
    private float zoomPivotY = 0.0f;
    private float zoomTarget = 0.0f;

    /**
     * Set when a second finger moves or by requestRedraw; while true, move events skip the panning
     * step. The draw thread clears it on each pass of its loop.
     */
    private boolean redrawRequested = false;

    /**
     * 1 for full polygons, 2 for simplified ones; chosen in renderMap from the scale and passed to
     * MapEditor and the hit test.
     */
    private int renderMode = 1;

    /**
     * Horizontal gap between the items of markerA and markerB, measured in renderMap; with the
     * automatic preference, labels and flags appear once it reaches the view width.
     */
    private float distanceA = 0.f;
    private float distanceB = 0.f;

    /**
     * Armies looked up by fixed codes in the constructor; renderMap measures gaps between their
     * province items.
     */
    private Army markerA = null;
    private Army markerB = null;
    private Army markerC = null;

    /**
     * Item loaded once in renderMap the first time it is still null.
     */
    private Item rootItem = null;

    /**
     * Must be true, or the tutorial still running, for the idle branch of the draw loop to render
     * blink frames; a new selection sets it and deselection clears it.
     */
    private boolean needsRedraw = false;

    /**
     * 2 or 3; flipped on each idle frame so drawTerritory and drawLegend alternate colours and
     * outlines.
     */
    private int drawPhase = 2;

    /**
     * Shared singleton cache of flag and icon bitmaps, cleared in the constructor.
     */
    private BitmapCache bitmapCache = null;

    private Context context;

    private TMApplication application;
    private SurfaceHolder surfaceHolder;

    /**
     * Label and flag sizes: dimension pixels divided by screen density, then enlarged at most once
     * by updateIconSizes.
     */
    private int labelWidth;
    private int labelHeight;
    private int flagWidth;
    private int flagHeight;
    /**
     * Set after updateIconSizes has run so the size boosts apply once.
     */
    private boolean zoomAdjusted;

    private GameState gameState;
    private DrawThread drawThread;
    private MapEditor mapEditor;
    private ScaleGestureDetector scaleDetector;
    private int initialMode;
    /**
     * Time of the last zoomBy call, used for its 100 ms throttle.
     */
    private long lastZoomTime;

    /**
     * Stores the initial transform in both the live and snapshot fields, reads the zoom
     * preferences, loads the features into a new MapEditor and looks up the marker armies. Unless
     * staticView is set, it also installs the surface callbacks and the touch listener. The whole
     * body sits in a try block whose catch is empty, so an exception leaves the view partly set up
     * without any error.
     */
    public WorldMapView(Context context, Activity activity, GameState gameState, String hextmap, float scale, float translateX, float translateY, boolean staticView, int darkMode, float offsetX, float offsetY, String headerText, int initialMode, int modeMapShow, int modeFlagShow, int roundCount, int currentRound, int firstRound, int lastRound, boolean labelsEnabled) {
        super(context);
        try {
            this.context = context;
            application = (TMApplication) activity.getApplication();
            this.initialMode = initialMode;
            this.scale = scale;
            this.translateX = translateX;
            this.translateY = translateY;
            this.darkMode = darkMode;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            // Snapshots equal to the live values, so the draw thread sees no change until the user
            // moves the map.
            offsetSnapshotX = offsetX;
            offsetSnapshotY = offsetY;
            baseTranslateX = translateX;
            baseTranslateY = translateY;
            WorldMapView.headerText = headerText;
            lastZoomTime = DateFormats.getCurrentTimeMillis();

            // Preferences are read as strings with default "0"; if any parse throws, all three
            // thresholds go back to 0, the automatic mode.
            PrefsStore prefsStore = new PrefsStore(context);
            String scaleFlagPref = prefsStore.getStringPref(PrefsStore.scaleFlag, "0");
            String scaleNamePref = prefsStore.getStringPref(PrefsStore.scaleProvinceName, "0");
            String scaleBorderPref = prefsStore.getStringPref(PrefsStore.scaleProvinceBorder, "0");

            try {
                this.scaleFlagValue = AppMethods.stringToInt(scaleFlagPref);
                this.scaleNameValue = AppMethods.stringToInt(scaleNamePref);
                this.scaleBorderValue = AppMethods.stringToInt(scaleBorderPref);
            } catch (Exception e) {
                this.scaleFlagValue = 0;
                this.scaleNameValue = 0;
                this.scaleBorderValue = 0;
            }
            int labelW = this.context.getResources().getDimensionPixelSize(DimenIds.mapLabelWidth);
            int labelH = this.context.getResources().getDimensionPixelSize(DimenIds.mapLabelHeight);
            int flagW = this.context.getResources().getDimensionPixelSize(DimenIds.mapFlagWidth);
            int flagH = this.context.getResources().getDimensionPixelSize(DimenIds.mapFlagHeight);
            this.context.getResources().getDimensionPixelSize(DimenIds.mapHeaderHeight);
            this.context.getResources().getDimensionPixelSize(DimenIds.mapPanelPadding);
            this.context.getResources().getDimensionPixelSize(DimenIds.mapButtonSize);

            this.modeMapShow = modeMapShow;
            this.modeFlagShow = modeFlagShow;
            this.roundCount = roundCount;
            this.firstRound = firstRound;
            this.lastRound = lastRound;
            this.currentRound = currentRound;
            this.labelsEnabled = labelsEnabled;

            // Converts pixels to density-independent units, e.g. a 48 px dimension at density 3.0
            // gives 16.
            DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
            float density = metrics.density;
            this.labelWidth = (int) ((float) labelW / density);
            this.labelHeight = (int) ((float) labelH / density);
            this.flagWidth = (int) ((float) flagW / density);
            this.flagHeight = (int) ((float) flagH / density);
            this.zoomAdjusted = false;

            // With staticView true, no gesture detector, draw thread or touch listener is
            // created. Later calls that use drawThread expect the false case.
            if (!staticView) {
                scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            }
            // Clearing the shared cache drops bitmaps from earlier views, so flags and icons are
            // loaded again at this view's sizes.
            bitmapCache = BitmapCache.getInstance();
            bitmapCache.clear();

            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;

            // MapEditor is sized from the display metrics, not the view's measured size, which is
            // still unknown here.
            mapEditor = new MapEditor(context, screenWidth, screenHeight);
            mapEditor.setData(gameState.getFeatures(), gameState.getFeatureMap());
            // Bounds start from the full-detail polygons (renderMode is 1 at this point).
            mapEditor.accumulateBounds(renderMode);

            this.gameState = gameState;
            markerA = gameState.getArmy("L_PL05");
            markerB = this.gameState.getArmy("L_PL06");
            markerC = this.gameState.getArmy("L_PL10");
            // Type 0 with status 0 clears the marks of every feature, so colouring starts
            // unmarked.
            clearSelection(0, 0);
            if (!staticView) {
                // Created here as well so refreshMap and setLastUpdateTime have a thread object
                // before surfaceCreated runs; surfaceCreated replaces it with a fresh thread.
                drawThread = new DrawThread(getHolder(), this);
                surfaceHolder = getHolder();
                surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        // A thread runs only once, so a surface created again after a pause gets a new one.
                        drawThread = new DrawThread(holder, WorldMapView.this);
                        // The running flag must be true before start, or run would leave its loop
                        // at once.
                        drawThread.setRunning(true);
                        drawThread.setLastUpdateTime(DateFormats.getCurrentTimeMillis());
                        drawThread.start();
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        // Stops the loop, then waits up to one second for the thread; the loop
                        // repeats only when join throws, so after one successful join the method
                        // returns even if the thread is still drawing.
                        drawThread.setRunning(false);
                        boolean running = true;
                        while (running) {
                            try {
                                drawThread.join(1000);
                                running = false;
                            } catch (Exception e) {
                            }
                        }
                    }
                });
                setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // The detector sees every event first, so pinchScale is current when the
                        // move case reads it.
                        scaleDetector.onTouchEvent(event);
                        try {
                            int i = 0;

                            // Only the first pointer's coordinates are used for hit tests and drag
                            // deltas.
                            PointF currentTouchDown = new PointF(event.getX(0), event.getY(0));
                            // Masking removes the pointer index bits, so secondary pointer events
                            // map to ACTION_POINTER_UP and similar.
                            int action = event.getAction() & MotionEvent.ACTION_MASK;
                            switch (action) {
                                case MotionEvent.ACTION_DOWN:
                                    // A second ACTION_DOWN before the gesture ends is consumed
                                    // without resetting state.
                                    if (touchPressed) {
                                        return true;
                                    }
                                    touchPressed = true;
                                    // The previous candidate is dropped so a tap on empty map does
                                    // not reselect an old polygon.
                                    selectedPolygonPrev = 0;
                                    touchDown.set(currentTouchDown.x, currentTouchDown.y);
                                    lastTouchDown.set(touchDown.x, touchDown.y);

                                    // hit test of the on-screen buttons
                                    for (int t = 0; t < mapElements.size(); t++) {
                                        MapTile button = (MapTile) mapElements.get(t);
                                        int buttonLevel = button.level;
                                        // A button takes part when enabled and its level is
                                        // VALUE_W, VALUE_Y or above modeMapShow. LOW_M buttons are
                                        // candidates, LOW_Q only when flagShowMode is 1 and LOW_R
                                        // only when it is 0. VALUE_D is excluded when flagShowMode
                                        // is 1 and flagSelectMode is VALUE_U. The first candidate
                                        // whose rectangle holds the touch wins, in list order.
                                        if ((buttonLevel == MapTile.VALUE_W || buttonLevel == MapTile.VALUE_Y || buttonLevel > modeMapShow) && button.enabled) {
                                            boolean selected = button.kind == MapTile.LOW_M;
                                            if (button.kind == MapTile.LOW_Q && flagShowMode == 1) {
                                                selected = true;
                                            }
                                            if (button.kind == MapTile.LOW_R && flagShowMode == 0) {
                                                selected = true;
                                            }
                                            if (button.kind != MapTile.LOW_M
                                                    && (button.kind == MapTile.LOW_Q && flagShowMode == 1 || button.kind == MapTile.LOW_R && flagShowMode == 0)
                                                    && (configureMapSetType == SET_TYPE_1 && button.kind == MapTile.LOW_N
                                                    || configureMapSetType == SET_TYPE_2 && button.kind == MapTile.LOW_P
                                                    || configureMapSetType == SET_TYPE_3 && button.kind == MapTile.LOW_O
                                                    || button.kind == MapTile.LOW_S)) {
                                                selected = true;
                                            }
                                            if (flagShowMode == 1 && button.index == MapTile.VALUE_D && flagSelectMode == MapTile.VALUE_U) {
                                                selected = false;
                                            }
                                            if (selected) {
                                                float x1 = button.left, x2 = button.right;
                                                // Strict comparisons, so a touch exactly on a button
                                                // edge misses it.
                                                if (currentTouchDown.x > x1 && currentTouchDown.x < x2 && currentTouchDown.y > button.top && currentTouchDown.y < button.bottom) {
                                                    selectedAction = button.index;
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    // hit test of the map polygons
                                    if (selectedAction == 0) {
                                        // Polygon search in three passes, stopping at the first
                                        // positive id. First come items whose tier is not 0, then
                                        // items whose tier is not 1 and that were on screen in the
                                        // last render (getVisible, set by drawTerritory), then the
                                        // other item types that are not province. Sea, region and
                                        // lake items are never candidates. The later passes run
                                        // only while nothing has been found.
                                        for (int t = 0; t < mapEditor.features.size(); t++) {
                                            Item item = (Item) mapEditor.features.get(t);
                                            if (selectedPolygonPrev != 0) {
                                                break;
                                            }
                                            if (item.getTier() != 0 && item.getType() != GameState.TYPE_SEA && item.getType() != GameState.TYPE_NEUTRAL && item.getType() != GameState.TYPE_REGION && item.getType() != GameState.TYPE_LAKE && item.contains(currentTouchDown.x, currentTouchDown.y)) {
                                                long polygonId = item.findPolygonId(renderMode, currentTouchDown.x, currentTouchDown.y);
                                                if (polygonId > 0) {
                                                    selectedPolygonPrev = polygonId;
                                                    break;
                                                }
                                            }
                                        }

                                        for (int t = 0; t < mapEditor.features.size(); t++) {
                                            Item item = (Item) mapEditor.features.get(t);
                                            if (selectedPolygonPrev != 0) {
                                                break;
                                            }
                                            if (item.getTier() != 1 && item.getVisible() != 0 && item.getType() != GameState.TYPE_SEA && item.getType() != GameState.TYPE_NEUTRAL && item.getType() != GameState.TYPE_REGION && item.getType() != GameState.TYPE_LAKE && item.contains(currentTouchDown.x, currentTouchDown.y)) {
                                                long polygonId = item.findPolygonId(renderMode, currentTouchDown.x, currentTouchDown.y);
                                                if (polygonId > 0) {
                                                    selectedPolygonPrev = polygonId;
                                                    break;
                                                }
                                            }
                                        }

                                        // The third pass excludes province-type items and reuses
                                        // the counter i declared before the switch, which starts
                                        // at 0 here.
                                        if (selectedPolygonPrev == 0) {
                                            for (; i < mapEditor.features.size(); i++) {
                                                Item item = (Item) mapEditor.features.get(i);
                                                if (selectedPolygonPrev != 0) {
                                                    break;
                                                }
                                                if (item.getVisible() != 0 && item.getType() != GameState.TYPE_SEA && item.getType() != GameState.TYPE_PROVINCE && item.getType() != GameState.TYPE_REGION && item.getType() != GameState.TYPE_LAKE && item.contains(currentTouchDown.x, currentTouchDown.y)) {
                                                    long polygonId = item.findPolygonId(renderMode, currentTouchDown.x, currentTouchDown.y);
                                                    if (polygonId > 0) {
                                                        selectedPolygonPrev = polygonId;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    lastTouchTime = DateFormats.getCurrentTimeMillis();
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    // Travel is measured from ACTION_DOWN, so while the finger
                                    // stays within touchSlop of its start the map does not move.
                                    touchMove.set(currentTouchDown.x, currentTouchDown.y);
                                    int moveX = (int) Math.abs(currentTouchDown.x - lastTouchDown.x);
                                    int moveY = (int) Math.abs(currentTouchDown.y - lastTouchDown.y);
                                    boolean insideClick = moveX <= touchSlop && moveY <= touchSlop;
                                    // Panning needs no button under the finger and travel beyond
                                    // the slop; the pinch flag redrawRequested also blocks it
                                    // until the draw thread clears it.
                                    if (selectedAction == 0 && !insideClick) {
                                        if (!redrawRequested) {
                                            // When one finger remains after a pinch, the pinch
                                            // marker and deltas reset so the map does not jump by
                                            // the distance between fingers. Otherwise the delta is
                                            // the movement since the last event, because touchDown
                                            // is updated at the end of the move case.
                                            if (event.getPointerCount() == 1 && pinchDeltaX != 0) {
                                                pinchDeltaX = 0;
                                                dragDeltaX = 0;
                                                dragDeltaY = 0;
                                            } else if (event.getPointerCount() >= 2 && pinchDeltaX == 0) {
                                                dragDeltaX = touchMove.x - touchDown.x;
                                                dragDeltaY = touchMove.y - touchDown.y;
                                            } else {
                                                dragDeltaX = touchMove.x - touchDown.x;
                                                dragDeltaY = touchMove.y - touchDown.y;
                                            }
                                            // A second pointer records the first x as the pinch
                                            // marker and sets redrawRequested, which stops panning
                                            // until the draw thread's next pass.
                                            if (event.getPointerCount() >= 2) {
                                                if (pinchDeltaX == 0) {
                                                    pinchDeltaX = touchMove.x;
                                                }
                                                redrawRequested = true;
                                            }
                                            // Bounds come from MapEditor after the last
                                            // projection. Each axis is classified by where the
                                            // shifted map edges fall relative to the view, and a
                                            // drag is applied only if it does not push an edge
                                            // further out. Example: width 1080, minX -500, maxX
                                            // 300, drag -40 gives left -520 and right 280, so
                                            // leftOutX holds; a leftward drag needs centerFitX,
                                            // rightOutX, rightToLeftX or leftToRightX, so
                                            // translateX stays put.
                                            float fullWidth = getMeasuredWidth();
                                            float minX = mapEditor.getMinX();
                                            float maxX = mapEditor.getMaxX();

                                            float fullHeight = getMeasuredHeight();
                                            float minY = mapEditor.getMinY();
                                            float maxY = mapEditor.getMaxY();

                                            // Pans only outside a pinch; during a pinch the view
                                            // is moved by the zoom path instead.
                                            if (pinchDeltaX == 0) {
                                                float left = dragDeltaX + minX + touchSlop;
                                                float right = dragDeltaX + maxX + touchSlop;
                                                boolean centerFitX = left >= 0 && left < fullWidth && right >= 0 && right < fullWidth;
                                                boolean leftOutX = left < 0 && left < fullWidth && right >= 0 && right < fullWidth;
                                                boolean rightOutX = left >= 0 && left < fullWidth && right >= 0 && right >= fullWidth;
                                                boolean rightToLeftX = left < 0 && left < fullWidth && right >= 0 && right >= fullWidth;
                                                boolean offLeftX = left < 0 && left < fullWidth && right < 0 && right < fullWidth;
                                                boolean leftToRightX = left >= 0 && left >= fullWidth && right >= 0 && right >= fullWidth;

                                                float top = dragDeltaY + minY + edgeMargin;
                                                float bottom = dragDeltaY + maxY + edgeMargin;
                                                boolean centerFitY = top >= 0 && top < fullHeight && bottom >= 0 && bottom < fullHeight;
                                                boolean topOutY = top < 0 && top < fullHeight && bottom >= 0 && bottom < fullHeight;
                                                boolean bottomOutY = top >= 0 && top < fullHeight && bottom >= 0 && bottom >= fullHeight;
                                                boolean bottomToTopY = top < 0 && top < fullHeight && bottom >= 0 && bottom >= fullHeight;
                                                boolean offTopY = top < 0 && top < fullHeight && bottom < 0 && bottom < fullHeight;
                                                boolean topToBottomY = top >= 0 && top >= fullHeight && bottom >= 0 && bottom >= fullHeight;

                                                // the map left the screen completely
                                                if (offLeftX || leftToRightX || offTopY || topToBottomY) {
                                                    // Event 1000001 with a null item tells the listener
                                                    // the map has left the screen; it is sent on each
                                                    // move event while that holds.
                                                    listener.onItemChanged(null, 1000001, false, false, 0.f, 0, 0, 0, "", "", 0, 0);
                                                }

                                                if (dragDeltaX < 0) {
                                                    if (centerFitX || rightOutX || rightToLeftX || leftToRightX) {
                                                        WorldMapView.this.translateX += dragDeltaX;
                                                    }
                                                } else if (centerFitX || leftOutX || rightToLeftX || offLeftX) {
                                                    WorldMapView.this.translateX += dragDeltaX;
                                                }

                                                if (dragDeltaY < 0) {
                                                    if (centerFitY || bottomOutY || bottomToTopY || topToBottomY) {
                                                        WorldMapView.this.translateY += dragDeltaY;
                                                    }
                                                } else if (centerFitY || topOutY || bottomToTopY || offTopY) {
                                                    WorldMapView.this.translateY += dragDeltaY;
                                                }
                                            }
                                        }
                                        // Status 1 for a pinch factor above 1, 2 below 1; a factor
                                        // of exactly 1 gives status 3 but nothing is sent.
                                        if (event.getPointerCount() >= 2) {
                                            int zoomStatus = pinchScale > 1 ? 1 : 3;
                                            zoomStatus = pinchScale < 1 ? 2 : zoomStatus;
                                            if (pinchScale != 1) {
                                                listener.onItemChanged(null, zoomStatus, true, false, pinchScale, statusMap, selectedPolygon, polygonSelectedStatus, "", "", flagShowMode, configureMapSet);
                                            }
                                        }
                                    }
                                    // Moves the reference point so the next delta is measured from
                                    // this event.
                                    touchDown.set(touchMove.x, touchMove.y);
                                    break;
                                case MotionEvent.ACTION_UP:
                                    // A tap needs travel strictly under touchSlop on both axes and
                                    // a press shorter than 600 ms; the move case uses <= for the
                                    // same slop.
                                    int moveXUp = (int) Math.abs(currentTouchDown.x - lastTouchDown.x);
                                    int moveYUp = (int) Math.abs(currentTouchDown.y - lastTouchDown.y);
                                    long touchDuration = DateFormats.getCurrentTimeMillis() - lastTouchTime;
                                    boolean tapLike = moveXUp < touchSlop && moveYUp < touchSlop && touchDuration < 600;
                                    if (tapLike) {
                                        // Tapping a new polygon selects it; tapping the already
                                        // selected polygon clears the selection.
                                        if (selectedPolygonPrev != 0) {
                                            long previousSelection = selectedPolygon;
                                            clearSelection(0, 0);
                                            // previousSelection > 0 with a different id is the
                                            // same test as a different non-zero id; either way the
                                            // new id becomes the selection.
                                            if (previousSelection == 0 || (previousSelection > 0 && previousSelection != selectedPolygonPrev)) {
                                                selectedPolygon = selectedPolygonPrev;
                                                needsRedraw = true;
                                                // Restarting at phase 2 makes the first blink frame
                                                // use the phase-2 colours; needsRedraw lets the idle
                                                // loop render blink frames.
                                                drawPhase = 2;
                                                // clearSelection(0, 0) above removed every mark, so
                                                // applySelection marks only the new selection and
                                                // its related items.
                                                applySelection(configureMapSetType, configureMapSetValue);
                                            } else {
                                                selectedPolygon = 0;
                                                selectedPolygonPrev = 0;
                                                needsRedraw = false;
                                                refreshMap(false);
                                            }
                                        } else if (selectedPolygon > 0 && selectedAction == 0) {
                                            selectedPolygon = 0;
                                            selectedPolygonPrev = 0;
                                            needsRedraw = false;
                                            refreshMap(false);
                                        }
                                        // Raises the standard click for accessibility before the
                                        // listener is told.
                                        view.performClick();
                                        String selectedCode = "";
                                        String selectedCountryCodeInside;
                                        long countryId;
                                        // The reported country code depends on
                                        // polygonSelectedStatus: with 0 it is the title of the
                                        // owner of the selected army's track, or
                                        // polygonCountryCodeSetMap when nothing is selected;
                                        // otherwise it is always polygonCountryCodeSetMap. The
                                        // province name is empty without a selection.
                                        if (polygonSelectedStatus == 0) {
                                            if (selectedPolygon > 0) {
                                                Army army = gameState.getArmy(selectedPolygon);
                                                selectedCode = army.getProvince().getName();
                                                Track ctrack = gameState.getTrack(army.getId());
                                                selectedCountryCodeInside = ctrack.getOwner().getTitle();
                                                countryId = army.getId();
                                            } else {
                                                selectedCountryCodeInside = polygonCountryCodeSetMap;
                                                selectedCode = "";
                                                countryId = 0;
                                            }
                                        } else {
                                            if (selectedPolygon > 0) {
                                                Army army = gameState.getArmy(selectedPolygon);
                                                selectedCode = army.getProvince().getName();
                                                countryId = army.getId();
                                            } else {
                                                countryId = 0;
                                            }
                                            selectedCountryCodeInside = polygonCountryCodeSetMap;
                                        }
                                        // With labels disabled and the selection belonging to
                                        // selectedProvince's owner, the reported code becomes the
                                        // title of the owner of the region looked up by "L_LX", if
                                        // that region exists.
                                        if (!labelsEnabled && selectedProvince != null && selectedProvince.getOwner().getId() == countryId) {
                                            Region2 sea = gameState.getRegion("L_LX");
                                            if (sea != null) {
                                                selectedCountryCodeInside = sea.getOwner().getTitle();
                                            }
                                        }

                                        // Reports the button index (0 if a polygon was tapped),
                                        // the pinch factor, the modes and the selection to the
                                        // listener.
                                        listener.onItemChanged(null, selectedAction, false, true, pinchScale, statusMap, selectedPolygon, polygonSelectedStatus, selectedCode, selectedCountryCodeInside, flagShowMode, configureMapSet);
                                    }
                                    // Per-gesture state is reset whether or not the gesture was a
                                    // tap.
                                    pinchDeltaX = 0;
                                    selectedPolygonPrev = 0;
                                    selectedAction = 0;
                                    touchPressed = false;
                                    break;
                                // Clears the press guard when a secondary finger lifts, so the
                                // next ACTION_DOWN is accepted.
                                case MotionEvent.ACTION_POINTER_UP:
                                    touchPressed = false;
                                    break;
                            }
                        } catch (Exception exp) {
                        }
                        // Keeps the time-based idle condition in DrawThread.run false for the next
                        // second, so touch changes are drawn promptly.
                        drawThread.setLastUpdateTime(DateFormats.getCurrentTimeMillis());
                        return true;
                    }
                });
                drawThread.setLastUpdateTime(DateFormats.getCurrentTimeMillis());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws up to four icons side by side on a translucent blue rounded rectangle. Width adds the
     * widths of the icons present plus 4; height comes from the last non-null icon, and with all
     * four null nothing is drawn. Example: three 30 px icons give a 94 px background and icons at
     * left+2, left+32 and left+62, all at top.
     */
    private void drawIconRow(Canvas canvas, int left, int top, Bitmap iconOne, Bitmap iconTwo, Bitmap iconThree, Bitmap iconFour) {
        Paint paint2 = new Paint();
        paint2.setColor(Color.BLUE);
        paint2.setStyle(Paint.Style.FILL);
        paint2.setAlpha(165);
        paint2.setAntiAlias(true);

        int iconOffset = 0;
        int iconWidth;
        int iconHeight;
        if (iconOne != null) {
            iconWidth = iconOne.getWidth();
            iconHeight = iconOne.getHeight();
        } else {
            iconWidth = 0;
            iconHeight = 0;
        }
        if (iconTwo != null) {
            iconWidth += iconTwo.getWidth();
            iconHeight = iconTwo.getHeight();
        }
        if (iconThree != null) {
            iconWidth += iconThree.getWidth();
            iconHeight = iconThree.getHeight();
        }
        if (iconFour != null) {
            iconWidth += iconFour.getWidth();
            iconHeight = iconFour.getHeight();
        }
        if (iconHeight != 0) {
            canvas.drawRoundRect(new RectF((float) left, (float) top, (float) (iconWidth + left + 4), (float) (top + iconHeight)), 4f, 4f, paint2);

            if (iconOne != null) {
                Paint paintIconBg = new Paint();
                int half1 = iconHeight / 2;
                canvas.drawBitmap(iconOne, (float) (left + 2), (float) (top + half1 - half1), paintIconBg);
                iconOffset = iconOne.getWidth();
            }

            if (iconTwo != null) {
                Paint paintIconBg = new Paint();
                int half1 = iconHeight / 2;
                canvas.drawBitmap(iconTwo, (float) (left + 2 + iconOffset), (float) (top + half1 - half1), paintIconBg);
                iconOffset += iconTwo.getWidth();
            }

            if (iconThree != null) {
                Paint paintIconBg = new Paint();
                int half1 = iconHeight / 2;
                canvas.drawBitmap(iconThree, (float) (left + 2 + iconOffset), (float) (top + half1 - half1), paintIconBg);
                iconOffset += iconThree.getWidth();
            }

            if (iconFour != null) {
                Paint paintIconBg = new Paint();
                int half1 = iconHeight / 2;
                canvas.drawBitmap(iconFour, (float) (left + 2 + iconOffset), (float) (top + half1 - half1), paintIconBg);
            }
        }
    }

    /**
     * Draws a province label, stat icons and troop rows for one army. Names and flags each use
     * their own preference: 0 means show once distanceA reaches the view width, otherwise show
     * once scale * 100 reaches the value, e.g. 250 shows from scale 2.5. Nothing is drawn for
     * items other than province or neutral, for a centre with a zero coordinate, or for a centre
     * outside the view plus margins.
     */
    private void drawArmyMarkers(Canvas canvas, Army army) {
        boolean drawNames;
        if (scaleNameValue == 0) {
            drawNames = distanceA >= getViewWidth(false);
        } else {
            drawNames = scaleNameValue <= scale * 100;
        }
        boolean drawFlags;
        if (scaleFlagValue == 0) {
            drawFlags = distanceA >= getViewWidth(false);
        } else {
            drawFlags = scaleFlagValue <= scale * 100;
        }
        Item provinceItem = gameState.getItem(army.getProvince().getId());
        if ((drawNames || drawFlags) && (provinceItem.getType() == GameState.TYPE_PROVINCE || provinceItem.getType() == GameState.TYPE_NEUTRAL)) {
            int centerX;
            int centerY;
            if (provinceItem.getCenter().x != 0 && provinceItem.getCenter().y != 0) {
                centerX = (int) provinceItem.getCenter().x;
                centerY = (int) provinceItem.getCenter().y;
            } else {
                centerX = -1;
                centerY = -1;
            }
            if ((centerX + touchSlop) > 0 && (centerY + edgeMargin) > 0 && (centerX - touchSlop) < getViewWidth(false) && (centerY - edgeMargin) < getViewHeight(false, true) && centerX != -1 && centerY != -1) {
                // Labels are 1.5 times the base label size, or twice it once the marker distance
                // reaches two view widths.
                float iconWidth = labelWidth * 1.5f;
                float iconHeight = labelHeight * 1.5f;
                if (distanceA >= getViewWidth(false) * 2) {
                    iconWidth = labelWidth * 2.0f;
                    iconHeight = labelHeight * 2.0f;
                }
                // Labels appear only while modeFlagShow is below VALUE_S.
                if (modeFlagShow < MapTile.VALUE_S) {
                    Region2 country = gameState.getRegion(army.getId());

                    Bitmap countryFlag = null;
                    // A flag is shown when the region has a resource order and its owner priority
                    // is 0, or has order 0 and priority 1; these are the two cases
                    // getProvinceBitmap loads.
                    if (drawFlags && (country.getOrder() > 0 && country.getOwner().getPriority() == 0 || country.getOrder() == 0 && country.getOwner().getPriority() == 1)) {
                        countryFlag = getProvinceBitmap(country, (int) iconWidth, (int) iconHeight);
                    }
                    String name = army.getName();
                    // Set type 2 hides names, leaving only the flag.
                    if (configureMapSetType == SET_TYPE_2) {
                        name = "";
                    }
                    if (!drawNames) {
                        name = "";
                    }

                    // The label and stat icons need a name or flag and a province-type item;
                    // neutral items reach only the troop rows.
                    if ((!name.equals("") || countryFlag != null) && provinceItem.getType() == GameState.TYPE_PROVINCE) {
                        int labelBackgroundWidth = (int) ((iconWidth + 2) / 2);
                        drawLabel(canvas, centerX - labelBackgroundWidth, centerY - (int) ((iconHeight + 2) / 2), (int) (iconWidth * 4), (int) (iconWidth * 2), iconHeight / 1.5f, name, "", countryFlag);
                        int iconSize = (int) iconWidth;
                        Bitmap swordIcon = null;
                        // Each icon appears when its stat is positive; loadScaledIcon caches by
                        // resource id, so the size from the first call is reused later.
                        if (army.getAttack() > 0) {
                            swordIcon = loadScaledIcon(2, DrawableIds.iconAttack, iconSize, iconSize);
                        }
                        Bitmap shieldIcon = null;
                        if (army.getSpeed() > 0) {
                            shieldIcon = loadScaledIcon(2, DrawableIds.iconSpeed, iconSize, iconSize);
                        }
                        Bitmap foodIcon = null;
                        if (army.getFood() > 0) {
                            foodIcon = loadScaledIcon(2, DrawableIds.iconFood, iconSize, iconSize);
                        }
                        Bitmap moveIcon = null;
                        if (army.getMaxMoves() > 0) {
                            moveIcon = loadScaledIcon(2, DrawableIds.iconMoves, iconSize, iconSize);
                        }

                        // The icon row is centred on a height four times the icon height, placed
                        // right of the label background.
                        int iconRowHalf = (int) ((iconHeight * 4 + 2) / 2);
                        drawIconRow(canvas, centerX + labelBackgroundWidth, centerY - iconRowHalf, swordIcon, shieldIcon, foodIcon, moveIcon);
                    }

                    if (army.getTroops().size() > 0) {
                        int troopEntryHeight = (int) iconHeight;
                        for (int troopIndex = 0; troopIndex < army.getTroops().size(); troopIndex++) {
                            TimedValue troop = (TimedValue) army.getTroops().get(troopIndex);
                            // Troop entries whose timestamp equals the army id are skipped; other
                            // timestamps are looked up as region ids for the row flag.
                            if (troop.getTimestamp() != army.getId()) {
                                Region2 troopRegion = gameState.getRegion(troop.getTimestamp());
                                Bitmap troopFlag = null;
                                if (troopRegion != null && (troopRegion.getOrder() > 0 && troopRegion.getOwner().getPriority() == 0 || troopRegion.getOrder() == 0 && troopRegion.getOwner().getPriority() == 1)) {
                                    troopFlag = getProvinceBitmap(troopRegion, (int) iconWidth, troopEntryHeight);
                                }
                                String count = AppMethods.intToString(troop.getIndex());
                                if (!count.equals("")) {
                                    int iconSize = (int) iconWidth;
                                    int countLeft = centerX - (int) ((iconWidth + 2) / 2);
                                    // Rows start two entries below the label, e.g. index 0 sits at
                                    // centerY - (iconHeight + 2) / 2 + 2 * iconHeight.
                                    int countTop = (troopIndex + 2) * troopEntryHeight + centerY - (int) ((iconHeight + 2) / 2);
                                    drawLabel(canvas, countLeft, countTop, iconSize + 2, iconSize + 62, troopEntryHeight + 2, count, "", troopFlag);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills and outlines the polygons of one item and records on the item whether any of them was
     * drawn, which the touch hit test reads through getVisible. highlight marks the committed
     * selection, touched the candidate under the finger, quickDraw skips the on-screen test, and
     * drawMode is the blink phase. Any exception ends the call quietly, leaving the visibility
     * flag from the previous frame.
     */
    private void drawTerritory(Canvas canvas, Item item, boolean highlight, boolean touched, boolean quickDraw, int drawMode) {
        try {
            ArrayList polygons = null;
            ArrayList borderData = null;

            // Full polygons and bounds for renderMode 1, simplified ones for 2; the bound entries
            // index the polygon points with the extreme coordinates.
            if (this.renderMode == 1) {
                polygons = item.getPolygons();
                borderData = item.getBounds();
            }
            if (this.renderMode == 2) {
                polygons = item.getSimplePolygons();
                borderData = item.getSimpleBounds();
            }
            boolean isVisible = false;
            for (int k = 0; k < polygons.size(); k++) {
                MapBorder polygon = (MapBorder) polygons.get(k);
                MapPointDetail borderCoords = (MapPointDetail) borderData.get(k);

                // drawn when the bounding box touches the screen, always in quick mode
                if (((app.map.MapPoint) polygon.points.get(borderCoords.thirdIndex)).x + touchSlop > 0
                        && ((app.map.MapPoint) polygon.points.get(borderCoords.fourthIndex)).y + edgeMargin > 0
                        && ((app.map.MapPoint) polygon.points.get(borderCoords.firstIndex)).x - touchSlop < getViewWidth(false)
                        && ((app.map.MapPoint) polygon.points.get(borderCoords.secondIndex)).y - edgeMargin < getViewHeight(false, true)
                        && !quickDraw || quickDraw) {
                    // Borders are drawn for province and region items in the border colour; sea
                    // gets the sea colour, and neutral and other types get colour 0.
                    int strokeColor = item.getType() != GameState.TYPE_PROVINCE && item.getType() != GameState.TYPE_REGION ? 0 : AppMethods.getColorCompat(context, StringIds.mapBorder);
                    if (item.getType() == GameState.TYPE_SEA) {
                        strokeColor = AppMethods.getColorCompat(context, StringIds.mapSea);
                    }
                    if (item.getType() == GameState.TYPE_NEUTRAL) {
                        strokeColor = 0;
                    }

                    Paint fillPaint = new Paint();
                    Paint strokePaint = new Paint();
                    // A highlighted province or region gets a doubled stroke width.
                    int colorStepMultiple = highlight && (item.getType() == GameState.TYPE_PROVINCE || item.getType() == GameState.TYPE_REGION) ? 2 : 1;
                    int fillColor = 0;
                    // Stroke width is strokeScale times the multiplier plus scale / maxScale in
                    // each zoom band, e.g. 1 * 2 + 5 / 1000 = 2.005 for a highlighted item at
                    // scale 5.
                    if (darkMode == 1) {
                        fillPaint.setStyle(Paint.Style.FILL);
                        strokePaint.setStyle(Paint.Style.STROKE);
                        if (scale > zoomThresholdLow) {
                            if (scale > zoomThresholdHigh) {
                                strokePaint.setStrokeWidth(strokeScale * colorStepMultiple + scale / maxScale);
                            } else {
                                strokePaint.setStrokeWidth(strokeScale * colorStepMultiple + scale / maxScale);
                            }
                        } else {
                            strokePaint.setStrokeWidth(strokeScale * colorStepMultiple + scale / maxScale);
                        }
                        // The owner region is found through the army stored for the item's code;
                        // it supplies the colour and the level that choose the rules below.
                        Army provinceArmy = gameState.getArmy(item.getKey().getCode());
                        Region2 provinceInfo = gameState.getRegion(provinceArmy.getId());
                        if (provinceInfo != null) {
                            if (provinceInfo.getLevel() == GameState.TYPE_NEUTRAL || provinceInfo.getLevel() == GameState.TYPE_PROVINCE || provinceInfo.getLevel() == GameState.TYPE_TERRITORY || provinceInfo.getLevel() == GameState.TYPE_REGION) {
                                // Under set type 1, marks take effect only in blink phases 2 and
                                // 3: FLAG_1 and FLAG_3 get the highlight border; FLAG_1, FLAG_2
                                // and FLAG_4 get the owner colour in phase 2 and a brightened
                                // owner colour in phase 3, which is the blink.
                                if (configureMapSetType == SET_TYPE_1 && (drawMode == 2 || drawMode == 3) && item.getMark() != 0) {
                                    if (item.getMark() == FLAG_1 || item.getMark() == FLAG_3) {
                                        strokeColor = AppMethods.getColorCompat(context, StringIds.mapHighlightBorder);
                                    }
                                    if (item.getMark() == FLAG_2) {
                                        strokeColor = AppMethods.getColorCompat(context, StringIds.mapHighlightBorder);
                                    }
                                    // Order matters here. FLAG_2 first receives mapHighlightBorder above and
                                    // then mapBorder here, so only FLAG_1 and FLAG_3 keep the
                                    // mapHighlightBorder border.
                                    if (item.getMark() == FLAG_2 || item.getMark() == FLAG_4) {
                                        strokeColor = AppMethods.getColorCompat(context, StringIds.mapBorder);
                                    }
                                    if (item.getMark() == FLAG_1 || item.getMark() == FLAG_2 || item.getMark() == FLAG_4) {
                                        if (drawMode == 2) {
                                            fillColor = provinceInfo.getColor();
                                        }
                                        if (drawMode == 3) {
                                            fillColor = AppMethods.brightenColor(provinceInfo.getColor(), 0.8);
                                        }
                                    }
                                }
                                // In set type 2, unmarked provinces are filled with mapUnmarked and
                                // marked ones by their diplomatic status. dsSelfA also blinks
                                // between mapBlinkFirst and mapBlinkSecond.
                                if (configureMapSetType == SET_TYPE_2) {
                                    if (item.getMark() == 0) {
                                        fillColor = AppMethods.getColorCompat(context, StringIds.mapUnmarked);
                                    }
                                    if ((drawMode == 2 || drawMode == 3) && item.getMark() != 0) {
                                        DiplomaticStatus dipSts = DiplomaticStatus.fromCode(item.getMark());
                                        if (dipSts == DiplomaticStatus.dsSelfA) {
                                            strokeColor = AppMethods.getColorCompat(context, StringIds.mapHighlightBorder);
                                            if (drawMode == 2) {
                                                fillColor = AppMethods.getColorCompat(context, StringIds.mapBlinkFirst);
                                            }
                                            if (drawMode == 3) {
                                                fillColor = AppMethods.getColorCompat(context, StringIds.mapBlinkSecond);
                                            }
                                        }
                                        if (dipSts == DiplomaticStatus.dsSelfB) {
                                            fillColor = AppMethods.getColorCompat(context, StringIds.mapBlinkSecond);
                                        }
                                        if (dipSts == DiplomaticStatus.dsPact) {
                                            fillColor = AppMethods.getColorCompat(context, StringIds.mapPact);
                                        }
                                        if (dipSts == DiplomaticStatus.dsPeace) {
                                            fillColor = AppMethods.getColorCompat(context, StringIds.mapPeace);
                                        }
                                        if (dipSts == DiplomaticStatus.dsAlliance) {
                                            fillColor = AppMethods.getColorCompat(context, StringIds.mapAlliance);
                                        }
                                        if (dipSts == DiplomaticStatus.dsWar) {
                                            fillColor = AppMethods.getColorCompat(context, StringIds.mapWar);
                                        }
                                    }
                                }
                            }
                            // Sea, neutral level and lake override the fill chosen so far; neutral
                            // with FLAG_4 uses the neutral colour, otherwise the neutral-level
                            // colour.
                            if (provinceInfo.getLevel() == GameState.TYPE_SEA) {
                                fillColor = AppMethods.getColorCompat(context, StringIds.mapSea);
                            }
                            if (provinceInfo.getLevel() == GameState.TYPE_NEUTRAL) {
                                if (item.getMark() == FLAG_4) {
                                    fillColor = AppMethods.getColorCompat(context, StringIds.mapNeutral);
                                } else {
                                    fillColor = AppMethods.getColorCompat(context, StringIds.mapNeutralLevel);
                                }
                            }
                            if (item.getType() == GameState.TYPE_LAKE) {
                                fillColor = AppMethods.getColorCompat(context, StringIds.mapLake);
                            }
                        }
                        // Fallback fill when no rule chose one: the owner colour for province,
                        // region and neutral items, or a per-type default when the owner has
                        // colour 0.
                        if (fillColor == 0) {
                            if (item.getType() == GameState.TYPE_PROVINCE) {
                                if (provinceInfo.getColor() != 0) {
                                    // Without borders, provinces use the owner colour brightened
                                    // by 0.1 so neighbours stay apart.
                                    if (borderVisible > 0) {
                                        fillColor = provinceInfo.getColor();
                                    } else {
                                        fillColor = AppMethods.brightenColor(provinceInfo.getColor(), 0.1);
                                    }
                                } else {
                                    fillColor = AppMethods.getColorCompat(context, StringIds.mapProvinceDefault);
                                }
                            }

                            if (item.getType() == GameState.TYPE_REGION) {
                                if (provinceInfo.getColor() != 0) {
                                    fillColor = provinceInfo.getColor();
                                } else {
                                    fillColor = AppMethods.getColorCompat(context, StringIds.mapRegionDefault);
                                }
                            }

                            if (item.getType() == GameState.TYPE_NEUTRAL) {
                                if (provinceInfo.getColor() != 0) {
                                    fillColor = provinceInfo.getColor();
                                } else {
                                    fillColor = AppMethods.getColorCompat(context, StringIds.mapNeutral);
                                }
                            }
                        }
                        // A touched polygon, the candidate under the finger, overrides every other
                        // fill. Set type 1 uses mapTouchedFirst, set type 2 uses mapTouchedSecond, and any other
                        // type gets fill 0. Sea and neutral-level owners use mapTouchedSea in the first
                        // two cases.
                        if (touched) {
                            if (configureMapSetType == SET_TYPE_1) {
                                fillColor = AppMethods.getColorCompat(context, StringIds.mapTouchedFirst);
                                if (provinceInfo != null && (provinceInfo.getLevel() == GameState.TYPE_SEA || provinceInfo.getLevel() == GameState.TYPE_NEUTRAL)) {
                                    fillColor = AppMethods.getColorCompat(context, StringIds.mapTouchedSea);
                                }
                            } else {
                                fillColor = 0;
                            }
                            if (configureMapSetType == SET_TYPE_2) {
                                fillColor = AppMethods.getColorCompat(context, StringIds.mapTouchedSecond);
                                if (provinceInfo != null && (provinceInfo.getLevel() == GameState.TYPE_SEA || provinceInfo.getLevel() == GameState.TYPE_NEUTRAL)) {
                                    fillColor = AppMethods.getColorCompat(context, StringIds.mapTouchedSea);
                                }
                            }
                        }
                    } else {
                        fillPaint.setColor(Color.BLACK);
                        fillPaint.setStyle(Paint.Style.STROKE);
                        fillPaint.setStrokeWidth(1);
                        fillColor = AppMethods.getColorCompat(context, StringIds.mapLightFill);
                    }
                    // In light mode the fill paint was first set up as a black 1 px stroke, but
                    // the colour set here replaces black with the light fill colour.
                    fillPaint.setColor(fillColor);
                    strokePaint.setColor(strokeColor);

                    // Sea uses a vertical gradient over the view height, mirrored beyond it; only
                    // sea, province, region, neutral and lake types are painted, and only province
                    // and region get an outline.
                    Path path = MapGeometry.buildPath(polygon);
                    if (item.getType() == GameState.TYPE_SEA) {
                        fillPaint.setShader(new LinearGradient(0, 0, 0, getHeight(), AppMethods.getColorCompat(context, StringIds.mapSea), AppMethods.getColorCompat(context, StringIds.mapSeaGradientEnd), Shader.TileMode.MIRROR));
                        canvas.drawPath(path, fillPaint);
                    }

                    if (item.getType() == GameState.TYPE_PROVINCE || item.getType() == GameState.TYPE_REGION) {
                        canvas.drawPath(path, fillPaint);
                        if (borderVisible > 0) {
                            canvas.drawPath(path, strokePaint);
                        }
                    }
                    if (item.getType() == GameState.TYPE_NEUTRAL) {
                        canvas.drawPath(path, fillPaint);
                    }
                    if (item.getType() == GameState.TYPE_LAKE) {
                        canvas.drawPath(path, fillPaint);
                    }
                    isVisible = true;
                }
            }

            // The item counts as visible when at least one of its polygons passed the on-screen
            // test.
            if (isVisible) {
                item.setVisible(1);
                return;
            }
            item.setVisible(0);
        } catch (Exception e) {
        }
    }

    /**
     * Draws the overlay: header, lazily built buttons, bottom bar with the selection, queue panel,
     * tutorial panel and progress panel. Layout uses fractions of the view, e.g. 1080 x 1920 gives
     * x_2 540, x_4 270, x_8 135, x_16 67 and y_15 128, y_30 64, y_45 42, y_60 32. Any exception
     * ends the overlay at that point.
     */
    private void drawLegend(Canvas canvas, Ticket ticket, long polygonId, int drawMode) {
        try {
            Paint backgroundPaint = new Paint();
            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setColor(AppMethods.getColorCompat(context, StringIds.mapPanel));
            backgroundPaint.setAlpha(125);

            int viewX = getViewWidth(false);
            int x_2 = viewX / 2;
            int x_4 = x_2 / 2;
            int x_8 = x_4 / 2;
            int x_16 = x_8 / 2;

            // The unmeasured, cached height sets the fractions; viewYfull, the live measured
            // height, places the bottom elements.
            int viewY = getViewHeight(false, false);
            int y_15 = viewY / 15;
            int y_30 = viewY / 30;
            int y_45 = viewY / 45;
            int y_60 = viewY / 60;

            int viewYfull = getViewHeight(false, true);

            Paint fillPaint2 = new Paint();
            fillPaint2.setColor(Color.WHITE);
            fillPaint2.setAntiAlias(true);
            fillPaint2.setTextSize(y_60);
            Region2 provinceInfo = null;
            if (!polygonCountryCodeSetMap.equals("")) {
                provinceInfo = gameState.getRegion(polygonCountryCodeSetMap);
            }
            // Flags wider than x_8 shrink to 90 % of it with the aspect kept, e.g. 200 x 120 with
            // x_8 135 gives a ratio of 0.675 and about 121 x 72.
            float width1 = (float) flagWidth;
            float height1 = (float) flagHeight;
            float x8f = x_8;
            float ratio1 = x8f / width1;
            if (width1 > x8f) {
                width1 = width1 * ratio1 * 0.9f;
                height1 = height1 * ratio1 * 0.9f;
            }
            Bitmap headerFlag = null;
            if (provinceInfo != null) {
                if (provinceInfo.getOrder() > 0 && provinceInfo.getOwner().getPriority() == 0 || provinceInfo.getOrder() == 0 && provinceInfo.getOwner().getPriority() == 1) {
                    headerFlag = getProvinceBitmap(provinceInfo, (int) width1, (int) height1);
                }
            }

            // Header, scale text and bottom bar appear only while modeMapShow is below VALUE_O.
            if (modeMapShow < MapTile.VALUE_O) {
                Path pathTicketHeader = new Path();
                pathTicketHeader.moveTo(0, 0);
                pathTicketHeader.lineTo(viewX, 0);
                pathTicketHeader.lineTo(viewX, y_15);
                pathTicketHeader.lineTo(0, y_15);
                pathTicketHeader.lineTo(0, 0);
                canvas.drawPath(pathTicketHeader, backgroundPaint);
            }

            // The bottom bar narrows the province name by the header flag's width.
            int headerFlagWidth;
            if (modeMapShow < MapTile.VALUE_O) {
                if (headerFlag != null) {
                    Paint pinPaint = new Paint();
                    headerFlagWidth = headerFlag.getWidth();
                    canvas.drawBitmap(headerFlag, x_8 + 2, 2, pinPaint);
                } else {
                    headerFlagWidth = 0;
                }
                // The header text gets a trailing space; the second line shows the scale in
                // percent, plus the total count when flagShowMode is 1, e.g. scale 5 shows
                // "500.0%".
                TextRenderer subtitleRenderer = createTextRenderer(fillPaint2, headerText + " ", x_2 + 10, y_15);
                subtitleRenderer.draw(canvas, x_4 + 2, 2);
                String progressLabel = AppMethods.formatFloat(scale * 100, "%.1f") + "%";
                String progressLabel4 = flagShowMode == 1 ? progressLabel + " (" + AppMethods.intToString(gameState.getTotalCount()) + ")" : progressLabel;
                createTextRenderer(fillPaint2, progressLabel4, x_4, y_15).draw(canvas, x_4 + 2, 2 + y_30);
            } else {
                headerFlagWidth = 0;
            }

            // Buttons are created once; later frames update only the two Show texts, so other
            // texts and enabled states change only after refreshMap(true) empties the list.
            if (mapElements.size() == 0) {
                // first pass: create the on-screen buttons
                String pinId01Str = "";
                if (statusMap == 1) {
                    if (polygonSelectedStatus == 0) {
                        pinId01Str = getResources().getString(ResourceIds3.buttonSelect);
                    } else if (polygonSelectedStatus == 1) {
                        pinId01Str = getResources().getString(ResourceIds3.buttonAssign);
                    }
                }
                Bitmap pinBitmap01Final = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), DrawableIds.buttonFlagNormal), y_15, y_15, true);
                Bitmap pinBitmap02Final = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), DrawableIds.buttonFlagHover), y_15, y_15, true);
                // The first button carries two status icons scaled to y_15 square; the frame loop
                // shows one of them when statusMap is 1.
                MapTile legendItem18 = new MapTile(MapTile.VALUE_E, MapTile.LOW_M, pinId01Str, MapTile.VALUE_X, 0, 0, x8f, y_15, pinBitmap01Final, pinBitmap02Final, null, true);
                mapElements.add(legendItem18);
                MapTile legendItemSpacer = new MapTile(MapTile.VALUE_F, MapTile.LOW_M, "", MapTile.VALUE_X, x_8 * 2, 0, x8f, y_15, null, null, null, true);
                mapElements.add(legendItemSpacer);

                String statusMapStr = getResources().getString(ResourceIds3.buttonCountry);
                if (flagShowMode == 0) {
                    if (statusMap == 1) {
                        statusMapStr = getResources().getString(ResourceIds3.buttonCountrySet);
                    }
                } else {
                    statusMapStr = getResources().getString(ResourceIds3.buttonNext);
                }
                Bitmap button2bitmapImage10Final = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), DrawableIds.buttonListNormal), y_15, y_15, true);
                Bitmap button2bitmapImage11Final = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), DrawableIds.buttonListHover), y_15, y_15, true);
                Bitmap button2bitmapImage12Final = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), DrawableIds.buttonListPressed), y_15, y_15, true);
                int x_3_4 = x_2 + x_4;

                MapTile statusMapLegendItem = new MapTile(MapTile.VALUE_D, MapTile.LOW_M, statusMapStr, MapTile.VALUE_X, x_3_4, 0, viewX, y_15, button2bitmapImage10Final, button2bitmapImage11Final, button2bitmapImage12Final, true);
                mapElements.add(statusMapLegendItem);

                String configureMapSetTypeStr = "";
                if (statusMap == 1) {
                    configureMapSetTypeStr = AppMethods.intToString(configureMapSet) + ".";
                    if (configureMapSet == 0) {
                        configureMapSetTypeStr += getResources().getString(ResourceIds3.mapSetAssign) + " " + getResources().getString(ResourceIds3.mapSetProvince);
                    } else if (configureMapSet == 1) {
                        configureMapSetTypeStr += getResources().getString(ResourceIds3.mapSetAssign) + " " + getResources().getString(ResourceIds3.mapSetAll);
                    } else if (configureMapSet == 2) {
                        configureMapSetTypeStr += getResources().getString(ResourceIds3.buttonSelect) + " " + getResources().getString(ResourceIds3.mapSetAll);
                    }
                }

                // Second row, y_15 to 2 * y_15: map-set text, previous, next, and the normal,
                // alliance, flags and info buttons across eighths of the width.
                int dy = y_15 * 2;
                MapTile configureMapSetTypeItem = new MapTile(MapTile.VALUE_A, MapTile.LOW_M, configureMapSetTypeStr, MapTile.VALUE_X, 0, y_15, x_4, dy, null, null, null, true);
                mapElements.add(configureMapSetTypeItem);

                String previousText = getResources().getString(ResourceIds3.buttonPrevious);
                boolean previousEnabled;
                // Previous and next lose their text and are disabled outside flagShowMode 0 or
                // past the round limits.
                if (flagShowMode == 0 && currentRound >= firstRound) {
                    previousEnabled = true;
                } else {
                    previousText = "";
                    previousEnabled = false;
                }
                int x_3_8 = x_4 + x_8;
                MapTile previousButton = new MapTile(MapTile.VALUE_B, MapTile.LOW_M, previousText, MapTile.VALUE_X, x_4, y_15, x_3_8, dy, null, null, null, previousEnabled);
                mapElements.add(previousButton);

                String nextText = getResources().getString(ResourceIds3.buttonNext);
                boolean nextEnabled;
                if (flagShowMode == 0 && currentRound < lastRound) {
                    nextEnabled = true;
                } else {
                    nextText = "";
                    nextEnabled = false;
                }
                MapTile nextButton = new MapTile(MapTile.VALUE_C, MapTile.LOW_M, nextText, MapTile.VALUE_X, x_3_8, y_15, x_2, dy, null, null, null, nextEnabled);
                mapElements.add(nextButton);
                int x_5_8 = x_2 + x_8;
                MapTile normalButton = new MapTile(MapTile.LOW_V, MapTile.LOW_M, getResources().getString(ResourceIds3.buttonNormal), MapTile.VALUE_X, x_2, y_15, x_5_8, dy, null, null, null, true);
                mapElements.add(normalButton);

                MapTile allianceButton = new MapTile(MapTile.LOW_W, MapTile.LOW_M, getResources().getString(ResourceIds3.buttonAlliance), MapTile.VALUE_X, x_5_8, y_15, x_3_4, dy, null, null, null, true);
                mapElements.add(allianceButton);

                int x_7_8 = x_3_4 + x_8;
                MapTile flagsButton = new MapTile(MapTile.LOW_T, MapTile.LOW_M, getResources().getString(ResourceIds3.buttonFlags), MapTile.VALUE_X, x_3_4, y_15, x_7_8, dy, null, null, null, true);
                mapElements.add(flagsButton);

                MapTile infoButton = new MapTile(MapTile.LOW_U, MapTile.LOW_M, getResources().getString(ResourceIds3.buttonInfo), MapTile.VALUE_X, x_7_8, y_15, viewX, dy, null, null, null, true);
                mapElements.add(infoButton);

                // The two Show buttons fill the right quarter of the bottom two rows.
                int dy1 = viewYfull - dy;
                int dy2 = viewYfull - y_15;
                String a1_str = getResources().getString(ResourceIds3.buttonShow) + " A" + AppMethods.intToString(modeMapShow);
                MapTile showAButton = new MapTile(MapTile.LOW_Y, MapTile.LOW_M, a1_str, MapTile.VALUE_W, x_3_4, dy1, viewX, dy2, null, null, null, true);
                mapElements.add(showAButton);
                String b1_str = getResources().getString(ResourceIds3.buttonShow) + " B" + AppMethods.intToString(modeFlagShow);
                MapTile showBButton = new MapTile(MapTile.LOW_Z, MapTile.LOW_M, b1_str, MapTile.VALUE_W, x_3_4, dy2, viewX, viewYfull, null, null, null, true);
                mapElements.add(showBButton);

                // On 1080 x 1920 the rectangle is 800..1070 by 1526..1654. VALUE_H and
                // VALUE_G share it; flagShowMode decides which one the touch handler accepts.
                int buttonBottom = dy1 - 10;
                int buttonLeft = viewX - x_4 - 10;
                int buttonTop = viewYfull - (y_15 * 3) - 10;
                int buttonRight = viewX - 10;
                MapTile playButton = new MapTile(MapTile.VALUE_H, MapTile.LOW_R, getResources().getString(ResourceIds3.buttonPlay), MapTile.VALUE_Z, buttonLeft, buttonTop, buttonRight, buttonBottom, null, null, null, true);
                mapElements.add(playButton);

                MapTile overlayPlayButton = new MapTile(MapTile.VALUE_G, MapTile.LOW_Q, getResources().getString(ResourceIds3.buttonPlay), MapTile.VALUE_Y, buttonLeft, buttonTop, buttonRight, buttonBottom, null, null, null, true);
                mapElements.add(overlayPlayButton);
            } else {
                // Only the Show texts are refreshed here, since modeMapShow and modeFlagShow can
                // change without a rebuild.
                for (int i = 0; i < mapElements.size(); i++) {
                    MapTile mapElement = (MapTile) mapElements.get(i);
                    if (mapElement.index == MapTile.LOW_Y) {
                        mapElement.text = getResources().getString(ResourceIds3.buttonShow) + " A" + AppMethods.intToString(modeMapShow);
                    }
                    if (mapElement.index == MapTile.LOW_Z) {
                        mapElement.text = getResources().getString(ResourceIds3.buttonShow) + " B" + AppMethods.intToString(modeFlagShow);
                    }
                }
            }

            Paint labelPaint = new Paint();
            Paint paint2 = new Paint();
            Paint paint3 = new Paint();
            labelPaint.setStyle(Paint.Style.FILL);
            paint2.setStyle(Paint.Style.STROKE);
            paint2.setStrokeWidth(2);
            paint2.setColor(AppMethods.getColorCompat(context, StringIds.mapOutline));
            paint3.setStyle(Paint.Style.STROKE);
            paint3.setStrokeWidth(8);
            paint3.setColor(AppMethods.getColorCompat(context, StringIds.mapTutorialOutline));

            // Bottom bar: for a selected province or neutral item, the name and area, the
            // country's total area and flag, and the owner's name with its province count.
            if (modeMapShow < MapTile.VALUE_O) {
                // bottom bar with the selected province
                int barTop = viewYfull - y_15 * 2;
                Path pathLegend = new Path();
                pathLegend.moveTo(0, barTop);
                pathLegend.lineTo(viewX, barTop);
                pathLegend.lineTo(viewX, viewYfull);
                pathLegend.lineTo(0, viewYfull);
                pathLegend.lineTo(0, barTop);
                canvas.drawPath(pathLegend, backgroundPaint);
                long selectedId = selectedPolygon;
                if (selectedId > 0) {
                    Item selectedItem = gameState.getItem(selectedId);
                    Track countryTrack;
                    Army selectedArmy;
                    Region2 countryRegion;
                    // Country data is looked up only for province or neutral items; a missing
                    // owner region falls back to the region for "L_LX".
                    if (selectedItem != null && selectedItem.getType() == GameState.TYPE_PROVINCE || selectedItem != null && selectedItem.getType() == GameState.TYPE_NEUTRAL) {
                        selectedArmy = gameState.getArmy(selectedItem.getKey().getId());
                        countryRegion = gameState.getRegion(selectedArmy.getId());
                        if (countryRegion == null) {
                            countryRegion = gameState.getRegion("L_LX");
                        }
                        countryTrack = gameState.getTrack(countryRegion.getOwner().getId());
                    } else {
                        countryTrack = null;
                        selectedArmy = null;
                        countryRegion = null;
                    }
                    if (selectedArmy != null) {
                        // Name and area rows are drawn only for province or region types, so a
                        // neutral selection shows just the country line.
                        if (selectedItem.getType() == GameState.TYPE_PROVINCE || selectedItem.getType() == GameState.TYPE_REGION) {
                            createTextRenderer(fillPaint2, selectedArmy.getName(), x_2 - headerFlagWidth, y_15).draw(canvas, x_4, barTop + y_15 / 4);
                            createTextRenderer(fillPaint2, AppMethods.formatAreaKm(selectedItem.getArea()), x_4, y_15).draw(canvas, x_2 + x_8, barTop + y_15 / 4);
                        }
                        if (countryTrack != null) {
                            createTextRenderer(fillPaint2, AppMethods.formatAreaKm(gameState.getTrackStats(countryTrack).area), x_4, y_15).draw(canvas, x_2 + x_8, viewYfull - y_15 + y_15 / 4);
                        }
                        Bitmap countryFlag;
                        if (countryRegion.getOrder() > 0 && countryRegion.getOwner().getPriority() == 0 || countryRegion.getOrder() == 0 && countryRegion.getOwner().getPriority() == 1) {
                            countryFlag = getProvinceBitmap(countryRegion, (int) width1, (int) height1);
                        } else {
                            countryFlag = getProvinceBitmap(gameState.getRegion("L_LX"), (int) width1, (int) height1);
                        }
                        if (countryFlag != null) {
                            canvas.drawBitmap(countryFlag, 2, viewYfull - y_15 - height1 / 2.0f, new Paint());
                        }
                        String countryName = countryRegion.getOwner().getAuthor();
                        // The province count is appended for province and region selections.
                        String countryLabel = (selectedItem.getType() == GameState.TYPE_PROVINCE || selectedItem.getType() == GameState.TYPE_REGION) ? countryName + " (" + AppMethods.intToString(gameState.getProvinceCount(countryRegion.getOwner().getId())) + ")" : countryName;
                        createTextRenderer(fillPaint2, countryLabel, x_2, y_15).draw(canvas, x_4, viewYfull - y_15 + y_15 / 4);
                    }
                }
            }

            Paint highlightPaint = new Paint();
            highlightPaint.setAlpha(125);
            // During a tutorial the outline paint follows the blink phase: the normal outline in
            // phase 2, the thick tutorial outline in phase 3, so the active step's button flashes.
            if (!tutorial.isAllDone()) {
                if (drawMode != 2 && drawMode != 3) {
                    paint3 = null;
                } else if (drawMode == 2) {
                    paint3 = paint2;
                }
                // during a tutorial only the clear button and the current step button are active
                int currentTutorialIndex = tutorial.getActiveId();
                for (int p = 0; p < mapElements.size(); p++) {
                    MapTile element = (MapTile) mapElements.get(p);
                    if (element.index == MapTile.VALUE_H) {
                        element.enabled = true;
                    } else if (element.index == currentTutorialIndex) {
                        element.enabled = true;
                    } else {
                        element.enabled = false;
                    }
                }
            } else {
                paint3 = paint2;
            }

            // Level VALUE_W is always visible, VALUE_Y only when flagSelectMode is VALUE_V,
            // VALUE_Z only during a tutorial, and other levels when above modeMapShow.
            for (int i = 0; i < mapElements.size(); i++) {
                MapTile button = (MapTile) mapElements.get(i);
                int buttonLevel = button.level;
                boolean buttonVisible = buttonLevel == MapTile.VALUE_W || buttonLevel == MapTile.VALUE_Y && flagSelectMode == MapTile.VALUE_V;
                if (buttonLevel == MapTile.VALUE_Z ? !tutorial.isAllDone() : buttonLevel > modeMapShow) {
                    buttonVisible = true;
                }
                if (buttonVisible) {
                    Path buttonRect = new Path();
                    buttonRect.moveTo(button.left, button.top);
                    buttonRect.lineTo(button.right, button.top);
                    buttonRect.lineTo(button.right, button.bottom);
                    buttonRect.lineTo(button.left, button.bottom);
                    buttonRect.lineTo(button.left, button.top);

                    // drawButton starts true for every LOW_M element. The checks below turn it on
                    // for LOW_Q, LOW_R and the type-specific kinds.
                    boolean drawButton;
                    if (button.kind == MapTile.LOW_M) {
                        if (button.index == selectedAction) {
                            labelPaint.setColor(AppMethods.getColorCompat(context, StringIds.mapButtonSelected));
                        } else if (configureMapSetType == SET_TYPE_1 && button.index == MapTile.LOW_V || configureMapSetType == SET_TYPE_2 && button.index == MapTile.LOW_W || configureMapSetType == SET_TYPE_3 && button.index == MapTile.LOW_X) {
                            labelPaint.setColor(AppMethods.getColorCompat(context, StringIds.mapButtonActiveType));
                        } else {
                            labelPaint.setColor(AppMethods.getColorCompat(context, StringIds.mapButtonDefault));
                        }
                        drawButton = true;
                    } else {
                        drawButton = false;
                    }

                    // LOW_Q buttons are drawn when flagSelectMode is VALUE_V and modeFlagShow is
                    // below VALUE_Q; LOW_R buttons while a tutorial is running.
                    if (button.kind == MapTile.LOW_Q) {
                        if (button.index == selectedAction) {
                            labelPaint.setColor(AppMethods.getColorCompat(context, StringIds.mapButtonSelected));
                        } else {
                            labelPaint.setColor(AppMethods.getColorCompat(context, StringIds.mapButtonDefault));
                        }
                        if (flagSelectMode == MapTile.VALUE_V && modeFlagShow < MapTile.VALUE_Q) {
                            drawButton = true;
                        }
                    }
                    if (button.kind == MapTile.LOW_R) {
                        if (button.index == selectedAction) {
                            labelPaint.setColor(AppMethods.getColorCompat(context, StringIds.mapButtonSelected));
                        } else {
                            labelPaint.setColor(AppMethods.getColorCompat(context, StringIds.mapButtonDefault));
                        }
                        if (!tutorial.isAllDone()) {
                            drawButton = true;
                        }
                    }

                    // Other kinds are drawn when they match the current set type or are LOW_S; for
                    // them this colour choice replaces any earlier one.
                    if (button.kind != MapTile.LOW_M) {
                        if (button.index == selectedAction) {
                            labelPaint.setColor(AppMethods.getColorCompat(context, StringIds.mapButtonSelected));
                        } else {
                            labelPaint.setColor(AppMethods.getColorCompat(context, StringIds.mapButtonDefault));
                        }
                        if (configureMapSetType == SET_TYPE_1 && button.kind == MapTile.LOW_N || configureMapSetType == SET_TYPE_2 && button.kind == MapTile.LOW_P || configureMapSetType == SET_TYPE_3 && button.kind == MapTile.LOW_O || button.kind == MapTile.LOW_S) {
                            drawButton = true;
                        }
                    }

                    if (drawButton) {
                        labelPaint.setAlpha(125);
                        canvas.drawPath(buttonRect, labelPaint);
                        // The active tutorial button gets the phase-dependent outline; others get
                        // the normal outline.
                        int furtherTutorialIndex = tutorial.getActiveId();
                        if (button.index != furtherTutorialIndex) {
                            canvas.drawPath(buttonRect, paint2);
                        } else {
                            canvas.drawPath(buttonRect, paint3);
                        }
                        int highlightWidth = (int) (button.right - button.left - 4);
                        int highlightHeight = (int) (button.bottom - button.top - 4);
                        TextRenderer labelRenderer = createTextRenderer(fillPaint2, button.text, highlightWidth, highlightHeight);
                        labelRenderer.draw(canvas, ((int) button.left) + 2, (int) button.top);

                        // The status icon goes at the right edge of button VALUE_E: the normal
                        // image when polygonSelectedStatus is 0, the hover image when 1, none
                        // otherwise.
                        if (button.index == MapTile.VALUE_E) {
                            Bitmap statusIcon = null;
                            if (statusMap == 1) {
                                if (polygonSelectedStatus == 0) {
                                    statusIcon = button.imageNormal;
                                } else if (polygonSelectedStatus == 1) {
                                    statusIcon = button.imageHover;
                                }
                            }
                            if (statusIcon != null) {
                                canvas.drawBitmap(statusIcon, button.right - button.imageNormal.getWidth(), button.top, highlightPaint);
                            }
                        }

                        // VALUE_D shows the hover image in flagShowMode 0 with statusMap 1, the
                        // normal image in mode 0 otherwise, and the pressed image in other modes.
                        if (button.index == MapTile.VALUE_D) {
                            Bitmap bitmapImage = flagShowMode == 0 ? (statusMap == 1 ? button.imageHover : button.imageNormal) : button.imagePressed;
                            canvas.drawBitmap(bitmapImage, button.right - button.imageNormal.getWidth(), button.top, highlightPaint);
                        }
                    }
                }
            }

            // Left queue panel, drawn while modeFlagShow is below VALUE_R.
            if (modeFlagShow < MapTile.VALUE_R) {
                // queue panel on the left side
                int dy = y_15 * 2;
                float queueBottom = viewYfull - dy;
                Path pathQueue = new Path();
                pathQueue.moveTo(0, dy);
                pathQueue.lineTo(x_4, dy);
                pathQueue.lineTo(x_4, queueBottom);
                pathQueue.lineTo(0, queueBottom);
                pathQueue.lineTo(0, dy);
                canvas.drawPath(pathQueue, backgroundPaint);

                if (gameState.getQueue().size() > 0) {
                    int rowSpacing = 0;
                    for (int i = 0; i < gameState.getQueue().size(); i++) {
                        Province localProvince = (Province) gameState.getQueue().get(i);
                        rowSpacing += 2;
                        float rowTop = dy + rowSpacing;
                        // Rows stop once the next would reach the bottom; spacing grows by 2 px
                        // per row, so row i sits at dy + 2 * (i + 1) plus i + 1 flag heights.
                        if ((i + 2) * height1 + rowTop >= queueBottom) {
                            break;
                        }
                        Region2 region = gameState.getRegion(localProvince.getCode());
                        if (region != null) {
                            Bitmap flag;
                            // Regions without a loadable flag use the flag of the "L_LX" region.
                            if (region.getOrder() > 0 && region.getOwner().getPriority() == 0 || region.getOrder() == 0 && region.getOwner().getPriority() == 1) {
                                flag = getProvinceBitmap(region, (int) width1, (int) height1);
                            } else {
                                flag = getProvinceBitmap(gameState.getRegion("L_LX"), (int) width1, (int) height1);
                            }
                            if (flag != null) {
                                canvas.drawBitmap(flag, 2, (i + 1) * height1 + rowTop - height1 / 2.0f, new Paint());
                            }
                            String name = localProvince.getName();
                            // The count is shown only in flagShowMode 1; the row reads name, value
                            // and optional count.
                            String countText = flagShowMode == 1 ? " (" + AppMethods.intToString(localProvince.getCount()) + ")" : "";
                            String rowText = name + " " + AppMethods.intToString(localProvince.getValue()) + countText;
                            int flagW = (int) width1;
                            TextRenderer rowRenderer = createTextRenderer(fillPaint2, rowText, x_4 - 2 - flagW - 2, (int) (height1 * 1.0f));
                            rowRenderer.draw(canvas, flagW + 4, (int) (rowTop + (i + 1) * height1 - fillPaint2.getTextSize() / 2.0f));
                        }
                    }
                }
            }

            // Tutorial panel: a line with the step number out of the total and the note, then the
            // active step's text.
            if (!tutorial.isAllDone()) {
                // tutorial panel
                float tutLeft = x_4 + 10;
                int dy = viewYfull - y_15 * 4 + 10;
                float tutRight = viewX - 10;
                float tutBottom = viewYfull - y_15 * 2 - 10;
                Path pathLabelSide = new Path();
                pathLabelSide.moveTo(tutLeft, dy);
                pathLabelSide.lineTo(tutRight, dy);
                pathLabelSide.lineTo(tutRight, tutBottom);
                pathLabelSide.lineTo(tutLeft, tutBottom);
                pathLabelSide.lineTo(tutLeft, dy);
                canvas.drawPath(pathLabelSide, backgroundPaint);

                String colStart = getResources().getString(ResourceIds3.tutorialTitle) + " " + AppMethods.intToString(tutorial.findActiveIndex() + 1) + "/" + AppMethods.intToString(tutorial.getItemCount()) + " " + tutorial.getNote();
                int colWidth = viewX - x_4 - 2;
                int colFontSize = (int) (height1 * 1.0f);
                TextRenderer colRenderer = createTextRenderer(fillPaint2, colStart, colWidth, colFontSize);
                int msgLeft = x_4 + x_16 - 2;
                colRenderer.draw(canvas, msgLeft, dy);
                createTextRenderer(fillPaint2, tutorial.getActiveText(), colWidth, colFontSize).draw(canvas, msgLeft, dy + y_45);
            }

            // The progress panel needs modeFlagShow below VALUE_Q, flagShowMode 1 and
            // flagSelectMode VALUE_U or VALUE_V.
            if (modeFlagShow < MapTile.VALUE_Q && flagShowMode == 1) {
                if (flagSelectMode == MapTile.VALUE_U || flagSelectMode == MapTile.VALUE_V) {
                    // progress panel with the highlighted provinces
                    float panelLeft = x_4 + 10;
                    int dy = y_15 * 2;
                    float panelTop = dy + 10;
                    float panelRight = viewX - 10;
                    int panelBottom = viewYfull - dy;
                    float panelBottomInner = panelBottom - 10;
                    Path pathQueue = new Path();
                    pathQueue.moveTo(panelLeft, panelTop);
                    pathQueue.lineTo(panelRight, panelTop);
                    pathQueue.lineTo(panelRight, panelBottomInner);
                    pathQueue.lineTo(panelLeft, panelBottomInner);
                    pathQueue.lineTo(panelLeft, panelTop);
                    canvas.drawPath(pathQueue, backgroundPaint);

                    String progress2Text = progress2 > 0 ? " [#" + AppMethods.intToString(progress2) + " %]" : "";
                    String prefix = getResources().getString(ResourceIds3.loadingPrefix) + " ";
                    // The prefix is dropped at 100 %; e.g. progress1 40 and progress2 0 give
                    // prefix + " 40 %".
                    String progressText = (progress1 == 100 ? "" : prefix) + AppMethods.intToString(progress1) + " %" + progress2Text;
                    float rowHeight = height1 * 1.0f;
                    int textHeight = (int) rowHeight;
                    createTextRenderer(fillPaint2, progressText, x_2 - 12, textHeight).draw(canvas, x_2 + x_16 - 2, (int) (dy + rowHeight - fillPaint2.getTextSize() / 2.0f) + 10);

                    // The first loop counts how many rows fit, the second draws the last maxShow
                    // highlights, so the newest entries stay in view.
                    if (gameState.getHighlights().size() > 0) {
                        // count how many rows fit, then show the last ones
                        int fitSpacing = 0;
                        int maxShow = 0;
                        for (int i = 0; i < gameState.getHighlights().size(); i++) {
                            fitSpacing += 2;
                            if (dy + fitSpacing + (i + 2) * height1 >= panelBottom) {
                                break;
                            }
                            maxShow++;
                        }
                        int startShow = gameState.getHighlights().size() - maxShow;
                        int rowSpacing = 0;
                        int row = 0;
                        for (int i = startShow; i < gameState.getHighlights().size(); i++) {
                            Province province = (Province) gameState.getHighlights().get(i);
                            rowSpacing += 2;
                            float rowTop = dy + rowSpacing;
                            // Leaves drawLegend when a row would not fit; nothing is drawn after
                            // this panel.
                            if ((row + 2) * height1 + rowTop >= panelBottom) {
                                return;
                            }
                            Region2 region = gameState.getRegion(province.getCode());
                            Track track = gameState.getTrackByCode(province.getCode());
                            if (region != null) {
                                Bitmap flag;
                                if (region.getOrder() > 0 && region.getOwner().getPriority() == 0 || region.getOrder() == 0 && region.getOwner().getPriority() == 1) {
                                    flag = getProvinceBitmap(region, (int) width1, (int) height1);
                                } else {
                                    flag = getProvinceBitmap(gameState.getRegion("L_LX"), (int) width1, (int) height1);
                                }
                                if (flag != null) {
                                    canvas.drawBitmap(flag, x_4 + 12, (row + 1) * height1 + rowTop - height1 / 2.0f + 10.0f, new Paint());
                                }
                                // Positive values get a "+", -9999 hides the number: 5 shows "+5",
                                // -3 shows "-3", -9999 shows nothing.
                                String valueText;
                                if (province.getValue() > 0) {
                                    valueText = "+";
                                } else {
                                    if (province.getValue() != 0) {
                                        province.getValue();
                                    }
                                    valueText = "";
                                }
                                valueText += (province.getValue() == -9999) ? "" : AppMethods.intToString(province.getValue());
                                String rowText = province.getName() + " " + valueText + " (+" + track.getRank() + "/-" + track.getScore() + ")";
                                // Logs each row on each frame this panel is drawn.
                                AppMethods.logTimestamped("VON56", rowText, false);
                                int flagW = (int) width1;
                                TextRenderer rowRenderer = createTextRenderer(fillPaint2, rowText, x_2 - 2 - flagW - 2, textHeight);
                                row++;
                                rowRenderer.draw(canvas, x_4 + 2 + flagW + 12, (int) (rowTop + row * height1 - fillPaint2.getTextSize() / 2.0f) + 10);
                            }
                        }
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Enlarges label and flag sizes once, relative to the view height. The second test uses the
     * already enlarged size, so growth is at most threefold. Example: height 1920 gives a text
     * base of 48; a label height of 16 becomes 24 since 24 < 48, then stays because 48 is not
     * below 48. A flag height of 20 against a base of 96 becomes 30, then 60.
     */
    private void updateIconSizes() {
        if (!zoomAdjusted) {
            int flagBase = getViewHeight(false, false) / 20;
            int textBase = getViewHeight(false, false) / 40;
            if (labelHeight * 1.5 < textBase) {
                labelWidth = labelWidth * 150 / 100;
                labelHeight = labelHeight * 150 / 100;
            }
            if (labelHeight * 2.0 < textBase) {
                labelWidth = labelWidth * 200 / 100;
                labelHeight = labelHeight * 200 / 100;
            }
            if (flagHeight * 1.5 < flagBase) {
                flagWidth = flagWidth * 150 / 100;
                flagHeight = flagHeight * 150 / 100;
            }
            if (flagHeight * 2.0 < flagBase) {
                flagWidth = flagWidth * 200 / 100;
                flagHeight = flagHeight * 200 / 100;
            }
            zoomAdjusted = true;
        }
    }

    /**
     * Loads a drawable resource scaled to the given size and caches it under "b" or "s" plus the
     * resource id. The size is not in the key, so later calls with another size get the first
     * bitmap.
     */
    private Bitmap loadScaledIcon(int category, int resId, float width, float height) {
        String cacheKey = (category == 1 ? "b" : "s") + AppMethods.intToString(resId);
        BitmapDrawable cached = bitmapCache.get(cacheKey);
        if (cached == null) {
            Bitmap bitmap = AppMethods.loadScaledBitmapSafely(context.getResources(), resId, 1, (int) width, (int) height, "aaa", true).bitmap;
            CountingBitmapDrawable drawable = new CountingBitmapDrawable(getResources(), bitmap);
            bitmapCache.put(cacheKey, drawable);
            return bitmap;
        }
        return cached.getBitmap();
    }

    /**
     * Returns an owner flag at the given size, cached under width, height and owner id. Priority 0
     * owners load the resource whose id is the region's order; others try the stored thumbnail,
     * then decode the owner's body data. A null result is not cached, so the next call tries
     * again.
     */
    private Bitmap getProvinceBitmap(Region2 province, float width, float height) {
        String cacheKey = AppMethods.floatToString(width) + AppMethods.floatToString(height) + AppMethods.longToString(province.getOwner().getId());
        CountingBitmapDrawable cached = bitmapCache.get(cacheKey);
        if (cached == null) {
            Bitmap bitmap;
            if (province.getOwner().getPriority() == 0) {
                bitmap = AppMethods.loadScaledBitmapSafely(context.getResources(), province.getOrder(), 1, (int) width, (int) height, "aaa", true).bitmap;
            } else {
                BitmapDecoder decoder = new BitmapDecoder(context);
                bitmap = GameDbQueries.loadThumbnail(application, province.getOwner().getId(), (int) width, (int) height, true);
                if (bitmap == null) {
                    bitmap = decoder.decode(province.getOwner().getBody(), null, null, (int) width, (int) height);
                }
            }
            if (bitmap != null) {
                cached = new CountingBitmapDrawable(getResources(), bitmap);
            }
            if (cached != null) {
                bitmapCache.put(cacheKey, cached);
            }
            return bitmap;
        }
        return cached.getBitmap();
    }

    /**
     * When wrapText returns 0 for the requested width and size, wraps again at half of each.
     */
    private TextRenderer createTextRenderer(Paint paint, String text, int maxWidth, int baseSize) {
        TextRenderer renderer = new TextRenderer(paint);
        if (renderer.wrapText(text, maxWidth, baseSize) == 0) {
            renderer.wrapText(text, maxWidth / 2, baseSize / 2);
        }
        return renderer;
    }

    /**
     * Clears the selection, the chosen country and every item mark, and sets the blink phase back
     * to 2; the tutorial calls this after resetting.
     */
    private void resetState() {
        statusMap = 0;
        polygonSelectedStatus = 0;
        configureMapSet = 0;
        polygonCountryCodeSetMap = "";
        selectedProvince = null;
        selectedPolygonPrev = 0;
        selectedPolygon = 0;
        needsRedraw = true;
        drawPhase = 2;
        clearSelection(0, 0);
    }

    /**
     * Paints one frame. In order it clears the background, picks renderMode from the scale,
     * projects unless quickDraw, measures the marker gaps, takes the snapshots, decides borders,
     * then draws sea and neutral items, tier 0 provinces and regions, the selected item, tier 1
     * items, lakes, army labels and the overlay. Returns the canvas, or null when given none.
     */
    private Canvas renderMap(Canvas canvas, boolean quickDraw, int drawMode) {
        try {
            updateIconSizes();
            String step = "1" + "a";
            if (canvas == null) {
                return null;
            }
            if (darkMode == 1) {
                canvas.drawRGB(0, 0, 0);
            } else {
                canvas.drawRGB(255, 255, 255);
            }
            step += "b";
            // Scale exactly 10 still uses the full polygons.
            if (scale >= zoomThresholdLow) {
                renderMode = 1;
            } else {
                renderMode = 2;
            }
            // Projection must come before the marker gaps and the drawing, since both read
            // projected coordinates.
            if (!quickDraw) {
                applyProjection();
            }
            step += "2";
            Item itemA = gameState.getItem(markerA.getProvince().getId());
            Item itemB = gameState.getItem(markerB.getProvince().getId());
            distanceA = mapEditor.horizontalGap(itemA, itemB);
            Item itemC = gameState.getItem(markerC.getProvince().getId());
            distanceB = mapEditor.horizontalGap(itemC, itemC);
            logState("VON3");
            // Snapshots are taken after projection; the draw thread treats later differences as
            // changes to draw.
            baseTranslateX = translateX;
            baseTranslateY = translateY;
            scaleSnapshot = scale;
            offsetSnapshotX = offsetX;
            offsetSnapshotY = offsetY;
            prevSelectedSnapshot = selectedPolygonPrev;
            long selectedId0 = selectedSnapshot = selectedPolygon;
            lastSelectedAction = selectedAction;
            Item selectedItem = gameState.getItem(selectedId0);
            if (rootItem == null) {
                rootItem = gameState.getItem("T_OC01");
            }
            int mapHeight = getViewHeight(true, false);
            int viewHeight = getViewHeight(false, true);
            // With preference 0, borders show once the projected map height exceeds the view
            // height; otherwise from the given percent, e.g. 300 shows borders from scale 3.0.
            if (scaleBorderValue == 0) {
                if (mapHeight > viewHeight) {
                    borderVisible = 1;
                } else {
                    borderVisible = 0;
                }
            } else if (scaleBorderValue <= scale * 100) {
                borderVisible = 1;
            } else {
                borderVisible = 0;
            }
            step += "3";
            // sea and neutral areas first
            for (int i = 0; i < mapEditor.features.size(); i++) {
                Item item = (Item) mapEditor.features.get(i);
                if (item != null && item.getType() == GameState.TYPE_NEUTRAL || item.getType() == GameState.TYPE_SEA) {
                    item.getLayer().equals("T_OC");
                    drawTerritory(canvas, item, item.getKey().getId() == selectedPolygon, item.getKey().getId() == selectedPolygonPrev, quickDraw, drawMode);
                }
            }

            step += "3";
            // The selected item is skipped here by name and drawn once after the tier 0 pass, so
            // it sits above tier 0 neighbours and below tier 1 items.
            for (int i = 0; i < mapEditor.features.size(); i++) {
                Item item = (Item) mapEditor.features.get(i);
                if (item.getTier() == 0 && (item.getType() == GameState.TYPE_PROVINCE || item.getType() == GameState.TYPE_REGION)
                        && (selectedItem != null && !selectedItem.getKey().getName().equals(item.getKey().getName()) || selectedItem == null)) {
                    drawTerritory(canvas, item, item.getKey().getId() == selectedPolygon, item.getKey().getId() == selectedPolygonPrev, quickDraw, drawMode);
                }
            }

            step += "4";
            // the selected item is drawn over its neighbours
            if (selectedItem != null && (selectedItem.getType() == GameState.TYPE_PROVINCE || selectedItem.getType() == GameState.TYPE_REGION)) {
                drawTerritory(canvas, selectedItem, selectedItem.getKey().getId() == selectedPolygon, selectedItem.getKey().getId() == selectedPolygonPrev, quickDraw, drawMode);
            }

            step += "3";
            for (int i = 0; i < mapEditor.features.size(); i++) {
                Item item = (Item) mapEditor.features.get(i);
                if (item.getTier() == 1 && (item.getType() == GameState.TYPE_PROVINCE || item.getType() == GameState.TYPE_REGION)
                        && (selectedItem != null && !selectedItem.getKey().getName().equals(item.getKey().getName()) || selectedItem == null)) {
                    drawTerritory(canvas, item, item.getKey().getId() == selectedPolygon, item.getKey().getId() == selectedPolygonPrev, quickDraw, drawMode);
                }
            }

            step += "5";
            // An exception while reading a lake item returns early, skipping army labels and the
            // overlay for this frame.
            for (int i = 0; i < mapEditor.features.size(); i++) {
                Item item;
                boolean highlight;
                boolean touched;
                try {
                    item = (Item) mapEditor.features.get(i);
                    if (item.getType() != GameState.TYPE_LAKE) {
                        continue;
                    }
                    highlight = item.getKey().getId() == selectedPolygon;
                    touched = item.getKey().getId() == selectedPolygonPrev;
                } catch (Exception e) {
                    return canvas;
                }
                drawTerritory(canvas, item, highlight, touched, quickDraw, drawMode);
            }

            step += "6";
            // quickDraw skips projection and army labels. It also makes drawTerritory draw every
            // polygon without the on-screen test.
            if (!quickDraw) {
                // An exception in one army's label is ignored so the other armies still draw.
                for (int i = 0; i < gameState.getArmies().size(); i++) {
                    Army item = (Army) gameState.getArmies().get(i);
                    try {
                        drawArmyMarkers(canvas, item);
                    } catch (Exception ee) {
                    }
                }
            }

            step += "7";
            drawLegend(canvas, gameState.getTicket(legendId), selectedPolygon, drawMode);
        } catch (Exception e) {
        }
        return canvas;
    }

    // formats the current view state; the results are not used
    private void logState(String tag) {
        AppMethods.floatToString(offsetX);
        AppMethods.floatToString(offsetY);
        AppMethods.floatToString(dragDeltaX);
        AppMethods.floatToString(dragDeltaY);
        AppMethods.floatToString(translateX);
        AppMethods.floatToString(translateY);
        AppMethods.formatFloat(scale, "%.2f");
        AppMethods.formatFloat(scaleSnapshot, "%.2f");
        AppMethods.floatToString(touchMove.x);
        AppMethods.floatToString(touchMove.y);
        AppMethods.floatToString(offsetSnapshotX);
        AppMethods.floatToString(offsetSnapshotY);
        AppMethods.floatToString(baseTranslateX);
        AppMethods.floatToString(baseTranslateY);
    }

    /**
     * Moves the pan so the map point under the pivot stays in place across a scale change. The
     * pivot is converted to map coordinates with the snapshot transform, back to view coordinates
     * with the current one, and translate shifts by the difference. It returns early when scale
     * equals the snapshot and no pinch is active.
     */
    private void adjustPan() {
        float relXBefore = mapEditor.toMap(offsetX, baseTranslateX, scaleSnapshot, offsetSnapshotX);
        float relYBefore = mapEditor.toMap(offsetY, baseTranslateY, scaleSnapshot, offsetSnapshotY);
        float relXAfter = mapEditor.toView(relXBefore, translateX, scale, offsetX);
        float relYAfter = mapEditor.toView(relYBefore, translateY, scale, offsetY);
        float offsetDeltaX = offsetX;
        float offsetDeltaY = offsetY;
        if (scaleSnapshot == scale && pinchDeltaX == 0) {
            return;
        }
        translateX = translateX - (relXAfter - offsetDeltaX);
        translateY = translateY - (relYAfter - offsetDeltaY);
    }

    /**
     * Draws an optional icon with text centred under it. The icon is vertically centred on the
     * wrapped text height, and the text is centred on the icon, e.g. a 30 px icon and 80 px text
     * give textLeft = left + 2 + 15 - 40, which is left - 23. The rounded background and second
     * renderer are used only for a non-empty subText.
     */
    private void drawLabel(Canvas canvas, int left, int top, int maxWidth, int maxHeight, float textSize, String text, String subText, Bitmap icon) {
        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        TextRenderer textRenderer = new TextRenderer(textPaint);
        TextRenderer subTextRenderer = new TextRenderer(textPaint);
        int iconWidth;
        int iconHeight;
        if (icon != null) {
            iconWidth = icon.getWidth();
            iconHeight = icon.getHeight();
        } else {
            iconWidth = 0;
            iconHeight = 0;
        }
        // When wrapText returns 0, it is tried again with two thirds of the height.
        int textHeight = textRenderer.wrapText(text, maxWidth, maxHeight);
        if (textHeight == 0) {
            textHeight = textRenderer.wrapText(text, maxWidth, (int) (maxHeight / 1.5f));
        }
        int textWidth = (int) textPaint.measureText(text, 0, text.length());
        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.BLUE);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAlpha(165);
        backgroundPaint.setAntiAlias(true);
        textHeight += 2;
        int iconLeft = left + 2;
        int iconTop = top + textHeight / 2 - iconHeight / 2;
        if (icon != null) {
            canvas.drawBitmap(icon, iconLeft, iconTop, new Paint());
        }
        int textLeft = iconLeft + iconWidth / 2 - textWidth / 2;
        if (!text.equals("")) {
            textRenderer.draw(canvas, textLeft, iconTop + iconHeight + 1);
        }
        if (!subText.equals("")) {
            int subTop = top + textHeight;
            canvas.drawRoundRect(new RectF(left, subTop + 1, textWidth + left + 2, textHeight + subTop + 1), 4.0f, 4.0f, backgroundPaint);
            subTextRenderer.draw(canvas, left + 4 + iconWidth, subTop + 2);
        }
    }

    /**
     * With fromMap false, returns the view height: live when measured is true, else the cached
     * value. With fromMap true, returns the projected height of the item "T_OC01" from point 0 to
     * point 2 of its first polygon, or the editor's maximum y without that item, so the value
     * grows with zoom.
     */
    public int getViewHeight(boolean fromMap, boolean measured) {
        if (!fromMap) {
            if (measured) {
                return getMeasuredHeight();
            }
            if (cachedHeight == 0) {
                cachedHeight = getMeasuredHeight();
            }
            return cachedHeight;
        }
        Item ocean = gameState.getItem("T_OC01");
        float abs;
        if (ocean != null) {
            MapBorder border = (MapBorder) ocean.getPolygons().get(0);
            app.map.MapPoint first = (app.map.MapPoint) border.points.get(0);
            app.map.MapPoint third = (app.map.MapPoint) border.points.get(2);
            abs = Math.abs(first.y - third.y);
        } else {
            abs = mapEditor.getMaxY();
        }
        return (int) abs;
    }

    /**
     * Returns the projected centre of the feature whose id equals code, or null for -1 or no
     * match. The MapPoint width and height fields receive the centre's originalX and originalY.
     */
    public MapPoint findMapPoint(long code) {
        if (code != -1) {
            for (int i = 0; i < mapEditor.features.size(); i++) {
                Item item = (Item) mapEditor.features.get(i);
                if (code == item.getKey().getId()) {
                    return new MapPoint(item.getCenter().x, item.getCenter().y, item.getCenter().originalX, item.getCenter().originalY, item.getKey().getName());
                }
            }
        }
        return null;
    }

    /**
     * Same rules as getViewHeight on the x axis; the unmapped width is always the cached value.
     */
    public int getViewWidth(boolean fromMap) {
        if (!fromMap) {
            if (cachedWidth == 0) {
                cachedWidth = getMeasuredWidth();
            }
            return cachedWidth;
        }
        Item ocean = gameState.getItem("T_OC01");
        float abs;
        if (ocean != null) {
            MapBorder border = (MapBorder) ocean.getPolygons().get(0);
            app.map.MapPoint first = (app.map.MapPoint) border.points.get(0);
            app.map.MapPoint third = (app.map.MapPoint) border.points.get(2);
            abs = Math.abs(first.x - third.x);
        } else {
            abs = mapEditor.getMaxX();
        }
        return (int) abs;
    }

    /**
     * Asks for a full frame: passing true empties the button list so drawLegend rebuilds it, and
     * resetting the time and frame counter takes the draw thread out of its idle branch. It calls
     * drawThread directly, so it needs a view built with staticView false.
     */
    public void refreshMap(boolean clearElements) {
        if (clearElements) {
            mapElements.clear();
        }
        drawThread.setLastUpdateTime(DateFormats.getCurrentTimeMillis());
        frameCounter = 0;
    }

    /**
     * Sends the bind value to MapEditor.resetToOriginal.
     */
    public void resetProjection(int bind) {
        mapEditor.resetToOriginal(bind);
    }

    /**
     * Writes each record's summary (refresh true) or label (refresh false) to the game state under
     * the record's path, stores the round range and rebuilds the buttons.
     */
    public void setResourceRecords(List records, int roundCount, int currentRound, int firstRound, int lastRound, boolean refresh) {
        for (int i = 0; i < records.size(); i++) {
            ResourceRecord record = (ResourceRecord) records.get(i);
            String label = record.getSummary();
            if (!refresh) {
                label = record.getLabel();
            }
            gameState.updateLabel(record.getPath(), label);
        }
        this.roundCount = roundCount;
        this.firstRound = firstRound;
        this.lastRound = lastRound;
        this.currentRound = currentRound;
        refreshMap(true);
    }

    /**
     * Stores the value getConfigureMapSetType returns and shown in the map-set button text; with
     * refresh the buttons are rebuilt.
     */
    public void setConfigureMapSet(int configureMapSetValue, boolean refresh) {
        this.configureMapSet = configureMapSetValue;
        if (refresh) {
            refreshMap(true);
        }
    }

    /**
     * VALUE_J updates a label, VALUE_K a tag, VALUE_L resources by tag; other types only update
     * the round range. The buttons are rebuilt only when refresh is true.
     */
    public void updateCountryData(String countryCode, String tag, int itemType, int roundCount, int currentRound, int firstRound, int lastRound, boolean refresh, List resourceIds) {
        if (itemType == MapTile.VALUE_J) {
            gameState.updateLabel(countryCode, tag);
        } else if (itemType == MapTile.VALUE_K) {
            gameState.updateTag(countryCode, tag);
        } else if (itemType == MapTile.VALUE_L) {
            gameState.updateResources(tag, resourceIds);
        }
        this.roundCount = roundCount;
        this.firstRound = firstRound;
        this.lastRound = lastRound;
        this.currentRound = currentRound;
        refreshMap(refresh);
    }

    /**
     * While the flag stays set, move events do not pan; the draw thread clears it on its next
     * pass.
     */
    public void requestRedraw() {
        this.redrawRequested = true;
        invalidate();
    }

    /**
     * An empty code keeps the previous selectedProvince. The selection is cleared here, so when
     * centerOnSelection asks the draw thread to centre, a selection must be made before its next
     * pass for a point to be found; otherwise the request is just cleared.
     */
    public void setSelectedCountry(String countryCodeValue, int status, boolean refresh, boolean resetDrawPhase, boolean centerOnSelection) {
        polygonCountryCodeSetMap = countryCodeValue;
        if (!countryCodeValue.equals("")) {
            selectedProvince = gameState.getRegion(polygonCountryCodeSetMap);
        }
        polygonSelectedStatus = status;
        selectedPolygon = 0;
        selectedPolygonPrev = 0;
        if (resetDrawPhase) {
            drawPhase = 2;
        }
        if (refresh) {
            refreshMap(false);
        }
        if (centerOnSelection) {
            tutorialPending = true;
        }
    }

    /**
     * Resets the polygon status to 0 and, for status 0, clears the chosen country as well.
     */
    public void setStatusMap(int statusMapValue, boolean refresh) {
        this.statusMap = statusMapValue;
        this.polygonSelectedStatus = 0;
        if (statusMapValue == 0) {
            this.polygonCountryCodeSetMap = "";
            this.selectedProvince = null;
        }
        if (refresh) {
            refreshMap(true);
        }
    }

    public void setModeFlagShow(int inputValue, boolean refresh) {
        this.modeFlagShow = inputValue;
        if (refresh) {
            refreshMap(true);
        }
    }

    public void setModeMapShow(int inputValue, boolean refresh) {
        this.modeMapShow = inputValue;
        if (refresh) {
            refreshMap(true);
        }
    }

    /**
     * Queues a zoom. Calls within 100 ms of the previous one are dropped and restart the timer, so
     * a steady stream of calls closer than 100 ms keeps being dropped. Zoom in multiplies by 1.2 *
     * zoomFactor, zoom out by 0.9 * zoomFactor, clamped to the scale limits; e.g. scale 5 with
     * factor 1 targets 6. While a zoom is pending, later requests are ignored.
     */
    public void zoomBy(boolean isZoomIn, boolean useThrottle, float zoomFactor) {
        if (useThrottle && DateFormats.getCurrentTimeMillis() - lastZoomTime < 100) {
            lastZoomTime = DateFormats.getCurrentTimeMillis();
            return;
        }
        lastZoomTime = DateFormats.getCurrentTimeMillis();
        float zoom;
        float finalZoomValue;
        if (isZoomIn) {
            zoom = zoomFactor * 1.2f;
            if (getScale() * zoom < getMaxScale()) {
                finalZoomValue = getScale() * zoom;
            } else {
                finalZoomValue = getMaxScale();
            }
        } else {
            zoom = zoomFactor * 0.9f;
            if (getScale() * zoom > getMinScale()) {
                finalZoomValue = getScale() * zoom;
            } else {
                finalZoomValue = getMinScale();
            }
        }
        // The pivot is the current offset when both coordinates are non-zero, otherwise the view
        // centre.
        if (!zoomPending) {
            if (offsetX != 0 && offsetY != 0) {
                zoomPivotX = offsetX;
                zoomPivotY = offsetY;
            } else {
                zoomPivotX = getViewWidth(false) / 2;
                zoomPivotY = getViewHeight(false, true) / 2;
            }
            zoomTarget = finalZoomValue;
            zoomPending = true;
        }
    }

    /**
     * Marks items for the current selection. Set type 1 marks the selection with FLAG_1 (values 1
     * and 2) and its neighbours with FLAG_4 (values 2 and 3). Set type 2 marks the selection
     * dsSelfA, other provinces of its country dsSelfB, and provinces of each related country with
     * that relation's code. Later marks overwrite earlier ones, and errors are ignored.
     */
    public void applySelection(int settype, int value) {
        try {
            long selectedId = selectedPolygon;
            if (selectedId > 0) {
                Item item = gameState.getItem(selectedId);
                gameState.findProvince(item.getKey().getId());
                if (settype == SET_TYPE_1) {
                    if (value == SET_VALUE_1 || value == SET_VALUE_2) {
                        item.setMark(FLAG_1);
                    }
                    if ((value == SET_VALUE_2 || value == SET_VALUE_3) && item.getNeighbors().size() > 0) {
                        for (int i = 0; i < item.getNeighbors().size(); i++) {
                            Quantity neighbor = (Quantity) item.getNeighbors().get(i);
                            gameState.getItem(neighbor.getTag().getId()).setMark(FLAG_4);
                        }
                    }
                } else if (settype == SET_TYPE_2) {
                    // The country comes from the track of the selected item; its armies give the
                    // provinces of the same country.
                    Track track = gameState.getTrackByItem(item.getKey().getId());
                    ArrayList homePowered = gameState.getArmiesOfCountry(track.getOwner().getId());
                    gameState.getItem(item.getKey().getId()).setMark(DiplomaticStatus.dsSelfA.getCode());
                    for (int i = 0; i < homePowered.size(); i++) {
                        Army army = (Army) homePowered.get(i);
                        if (army.getProvince().getId() != item.getKey().getId()) {
                            gameState.getItem(army.getProvince().getId()).setMark(DiplomaticStatus.dsSelfB.getCode());
                        }
                    }
                    // Each interval names a related country and a relation kind whose code is used
                    // as the mark.
                    ArrayList countryPowered = gameState.getIntervals(track);
                    for (int i = 0; i < countryPowered.size(); i++) {
                        Interval country = (Interval) countryPowered.get(i);
                        ArrayList armiesPowered = gameState.getArmiesOfCountry(country.getEnd());
                        int calculatedRelation = country.getKind().getCode();
                        for (int j = 0; j < armiesPowered.size(); j++) {
                            Army armyPowered = (Army) armiesPowered.get(j);
                            gameState.getItem(armyPowered.getProvince().getId()).setMark(calculatedRelation);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores all modes, clears every mark and applies the current set type and value to the
     * existing selection; status 0 also resets the polygon status.
     */
    public void setConfiguration(int selectType, int dataValue, int itemIdentifier, int status, boolean refresh, int flagFilters, int attributeValue) {
        configureMapSetType = selectType;
        configureMapSetValue = dataValue;
        legendId = itemIdentifier;
        statusMap = status;
        flagShowMode = flagFilters;
        configureMapSet = attributeValue;

        if (status == 0) {
            polygonSelectedStatus = 0;
        }
        clearSelection(0, 0);
        applySelection(configureMapSetType, configureMapSetValue);
        if (refresh) {
            refreshMap(false);
        }
    }

    /**
     * 0 leaves the mode unchanged, so it only triggers the optional refresh.
     */
    public void setFlagSelectMode(int inputValue, boolean refresh) {
        if (inputValue != 0) {
            flagSelectMode = inputValue;
        }
        if (refresh) {
            refreshMap(false);
        }
    }

    /**
     * Restores a saved transform with matching snapshots, so adjustPan changes nothing unless a
     * pinch is active. A non-zero item becomes the selection with set type 1 marking, and the draw
     * thread is asked to centre on it. Redraw is forced only when shouldInvalidate is true,
     * through drawThread.
     */
    public void restoreView(float translateX, float translateY, float scale, float offsetX, float offsetY, long selectedItem, boolean shouldInvalidate) {
        tutorialPending = true;
        this.translateX = translateX;
        this.translateY = translateY;
        this.scale = scale;
        scaleSnapshot = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetSnapshotX = offsetX;
        this.offsetSnapshotY = offsetY;

        adjustPan();

        if (selectedItem != 0) {
            selectedPolygon = selectedItem;
            needsRedraw = true;
            drawPhase = 2;
            configureMapSetType = SET_TYPE_1;
            applySelection(configureMapSetType, configureMapSetValue);
        }

        if (shouldInvalidate) {
            drawThread.setLastUpdateTime(DateFormats.getCurrentTimeMillis());
            frameCounter = 0;
        }
    }

    /**
     * Updates the first highlight with the matching code; codes without a highlight are ignored.
     */
    public void setProvinceStatus(String code, int statusIndex) {
        for (int i = 0; i < gameState.getHighlights().size(); i++) {
            Province highlight = (Province) gameState.getHighlights().get(i);
            if (highlight.getCode().equals(code)) {
                highlight.setValue(statusIndex);
                return;
            }
        }
    }

    public TutorialManager getActualTutorial() {
        return this.tutorial;
    }

    /**
     * Returns configureMapSet, the value set by setConfigureMapSet and setConfiguration's last
     * argument, not configureMapSetType.
     */
    public int getConfigureMapSetType() {
        return this.configureMapSet;
    }

    public float getMaxScale() {
        return this.maxScale;
    }

    public float getMinScale() {
        return this.minScale;
    }

    public int getModeFlagShow() {
        return this.modeFlagShow;
    }

    public int getModeMapShow() {
        return this.modeMapShow;
    }

    public String getPolygonCountryCodeSetMap() {
        return polygonCountryCodeSetMap;
    }

    public int getPolygonSelectedStatusMap() {
        return polygonSelectedStatus;
    }

    public float getScale() {
        return this.scale;
    }

    public long getSelectedPolygon() {
        return this.selectedPolygon;
    }

    public int getStatusMap() {
        return this.statusMap;
    }

    /**
     * Renders with the current blink phase; the draw thread calls it with the canvas it locked.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            renderMap(canvas, false, drawPhase);
        } catch (Exception ee) {
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Adds a highlight copied from the province found by the owner's title, with the given level
     * as its value; a null region is ignored.
     */
    public void addHighlight(Region2 highlightRegion2, int highlightLevel) {
        if (highlightRegion2 != null) {
            Province sourceProvince = gameState.getProvinceByCode(highlightRegion2.getOwner().getTitle());
            Province highlight = new Province(sourceProvince.getId(), sourceProvince.getCode(), sourceProvince.getName(), highlightLevel);
            gameState.getHighlights().add(highlight);
        }
    }

    public void setOnItemClickListener(ItemListener listener1) {
        this.listener = listener1;
    }

    /**
     * Clamps to 0..100, e.g. 130 stores 100 and -5 stores 0.
     */
    public void setProgress1(int inputValue1) {
        if (inputValue1 < 0) {
            progress1 = 0;
            return;
        }
        if (inputValue1 > 100) {
            progress1 = 100;
            return;
        }
        progress1 = inputValue1;
    }

    public void setProgress2(int inputValue2) {
        if (inputValue2 < 0) {
            progress2 = 0;
            return;
        }
        if (inputValue2 > 100) {
            progress2 = 100;
            return;
        }
        progress2 = inputValue2;
    }

    /**
     * Rebuilds projected coordinates from the original ones: shift by minus the pivot, scale,
     * shift back by the pivot, then add the pan, which scales around the pivot. The bounds are
     * then updated from the item "T_OC01".
     */
    public void applyProjection() {
        this.mapEditor.translateFromOriginal(this.renderMode, -this.offsetX, -this.offsetY);
        this.mapEditor.scaleAll(this.renderMode, this.scale);
        this.mapEditor.translateAll(this.renderMode, this.offsetX, this.offsetY);
        this.mapEditor.translateAll(this.renderMode, this.translateX, this.translateY);
        Item rootItem = gameState.getItem("T_OC01");
        this.mapEditor.updateBounds(rootItem);
    }

    public void clearHighlights() {
        gameState.getHighlights().clear();
    }

    /**
     * Type 0 clears marks on the features: status 0 clears any positive mark, another status
     * clears only marks equal to it. Type 1 clears the selected item and its neighbours. Other
     * types do nothing.
     */
    public void clearSelection(int type, int status) {
        try {
            if (type == 0) {
                for (int i = 0; i < mapEditor.features.size(); i++) {
                    Item item = (Item) mapEditor.features.get(i);
                    if (item.getMark() > 0) {
                        if (status == 0) {
                            item.setMark(0);
                        } else if (item.getMark() == status) {
                            item.setMark(0);
                        }
                    }
                }
            }

            if (type == 1) {
                long selectedId = selectedPolygon;
                if (selectedId > 0) {
                    Item item = gameState.getItem(selectedId);
                    if (item.getNeighbors().size() > 0) {
                        for (int i = 0; i < item.getNeighbors().size(); i++) {
                            Quantity neighbor = (Quantity) item.getNeighbors().get(i);
                            gameState.getItem(neighbor.getTag().getId()).setMark(0);
                        }
                    }
                    item.setMark(0);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Resets the tutorial steps and the selection state; refresh rebuilds the buttons.
     */
    public void resetTutorial(boolean refresh) {
        if (tutorial != null) {
            tutorial.reset();
            resetState();
        }
        if (refresh) {
            refreshMap(true);
        }
    }

    /**
     * Fills the tutorial with button indices and texts for the chosen step, activates the first
     * item and clears the selection. Other step values leave the tutorial empty before
     * activateFirst.
     */
    public void startTutorial(int fwdTutorial) {
        if (tutorial != null) {
            tutorial.reset();
            TutorialManager.TutorialStep step = TutorialManager.TutorialStep.fromValue(fwdTutorial);
            tutorial.setStep(step);
            switch (step) {
                case TUTORIAL_CONQUERING_SINGLE_PROVINCE:
                    tutorial.setNote(getResources().getString(ResourceIds3.tutorialSingleNote));
                    tutorial.addItem(MapTile.VALUE_D, getResources().getString(ResourceIds3.tutorialStepChooseCountry));
                    tutorial.addItem(MapTile.VALUE_E, getResources().getString(ResourceIds3.tutorialStepSelect));
                    tutorial.addItem(MapTile.VALUE_I, getResources().getString(ResourceIds3.tutorialStepTakeProvince));
                    tutorial.addItem(MapTile.VALUE_H, getResources().getString(ResourceIds3.tutorialStepPlay));
                    break;
                case TUTORIAL_CONQUERING_COUNTRY_PROVINCES:
                    tutorial.setNote(getResources().getString(ResourceIds3.tutorialCountryNote));
                    tutorial.addItem(MapTile.VALUE_D, getResources().getString(ResourceIds3.tutorialStepChooseCountry));
                    tutorial.addItem(MapTile.VALUE_A, getResources().getString(ResourceIds3.tutorialStepMapSet));
                    tutorial.addItem(MapTile.VALUE_E, getResources().getString(ResourceIds3.tutorialStepSelect));
                    tutorial.addItem(MapTile.VALUE_I, getResources().getString(ResourceIds3.tutorialStepTakeCountry));
                    tutorial.addItem(MapTile.VALUE_H, getResources().getString(ResourceIds3.tutorialStepPlay));
                    break;
                default:
                    break;
            }
            tutorial.activateFirst();
            resetState();
        }
    }

    /**
     * Reports the pinch factor and whether a pinch is running; the draw thread reads scaling to
     * allow frames while offsets differ.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            try {
                // The factor is relative to the previous scale event, not the start of the pinch.
                pinchScale = detector.getScaleFactor();
            } catch (Exception e) {
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scaling = true;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            try {
                scaling = false;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Background render loop. It applies queued zooms, renders full frames when the view state
     * changed, and otherwise renders slower blink frames for a selection or a running tutorial.
     */
    protected class DrawThread extends Thread {
        private long lastDrawTime;
        private Canvas canvas;
        private SurfaceHolder holder;
        private WorldMapView view;
        private boolean running;
        private long lastUpdateTime;
        /**
         * Time of the last blink frame; blink frames are at least 500 ms apart.
         */
        private long lastRenderTime;

        public DrawThread(SurfaceHolder surfaceHolder, WorldMapView view) {
            this.holder = surfaceHolder;
            this.view = view;
            running = false;
            lastUpdateTime = DateFormats.getCurrentTimeMillis();
            lastRenderTime = 0;
        }

        public void setLastUpdateTime(long inputValue) {
            lastUpdateTime = inputValue;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        /**
         * Loops until setRunning(false). Each pass applies a pending zoom, then takes the idle
         * path or the active path.
         */
        @Override
        public void run() {
            while (running) {
                canvas = null;
                // The zoom is applied here, between frames, so renderMap sees scale, pivot and pan
                // change together.
                if (zoomPending) {
                    scale = zoomTarget;
                    offsetX = zoomPivotX;
                    offsetY = zoomPivotY;
                    offsetSnapshotX = offsetX;
                    offsetSnapshotY = offsetY;
                    adjustPan();
                    drawThread.setLastUpdateTime(DateFormats.getCurrentTimeMillis());
                    zoomPending = false;
                    logState("VON2");
                }
                if (redrawRequested) {
                    redrawRequested = false;
                }
                // idle view (or no update for a second): periodic render for the selection blink
                if (DateFormats.getCurrentTimeMillis() - lastUpdateTime > 1000 && frameCounter != 0
                        || offsetX == offsetSnapshotX && offsetY == offsetSnapshotY && translateX == baseTranslateX && translateY == baseTranslateY
                        && scale == scaleSnapshot && prevSelectedSnapshot == selectedPolygonPrev && selectedPolygon == selectedSnapshot
                        && lastSelectedAction == selectedAction && frameCounter != 0) {
                    // Idle path: for a blink frame there must be needsRedraw and a selected item
                    // that exists, or a running tutorial, and 500 ms since the last blink frame.
                    try {
                        Thread.sleep(50);
                        if (!needsRedraw && tutorial.isAllDone() || DateFormats.getCurrentTimeMillis() - lastRenderTime <= 500
                                || selectedPolygon <= 0 && tutorial.isAllDone()
                                || gameState.getItem(selectedPolygon) == null && tutorial.isAllDone()) {
                            continue;
                        }
                        try {
                            if (!this.holder.getSurface().isValid()) {
                                Thread.sleep(50);
                            } else {
                                // The surface is checked again inside the lock, since it can be
                                // destroyed between the two checks.
                                synchronized (this.holder) {
                                    if (this.holder.getSurface().isValid()) {
                                        canvas = this.holder.lockCanvas(null);
                                    }
                                }
                                // drawPhase flips between 2 and 3 on each idle frame.
                                // drawTerritory picks different fill colours for the two phases
                                // (full versus brightened country colour, or mapBlinkFirst versus
                                // mapBlinkSecond), which makes the selection blink.
                                if (drawPhase == 2) {
                                    drawPhase = 3;
                                } else {
                                    drawPhase = 2;
                                }
                                if (canvas != null) {
                                    renderMap(canvas, false, drawPhase);
                                    lastRenderTime = DateFormats.getCurrentTimeMillis();
                                }
                            }
                        } catch (Exception e) {
                        } finally {
                            // The canvas is posted in finally so the surface is unlocked even when
                            // rendering throws.
                            if (canvas != null) {
                                try {
                                    synchronized (this.holder) {
                                        if (this.holder.getSurface().isValid()) {
                                            try {
                                                this.holder.unlockCanvasAndPost(canvas);
                                            } catch (IllegalStateException ee) {
                                            }
                                        }
                                    }
                                } catch (IllegalStateException ee) {
                                }
                            }
                        }
                        continue;
                    } catch (InterruptedException localInterruptedException) {
                        localInterruptedException.printStackTrace();
                    }
                }
                try {
                    // Centring: the pivot defaults to the view centre, and the pan is set from the
                    // distance between pivot and the projected centre, times the scale.
                    if (tutorialPending) {
                        MapPoint loc = null;
                        if (selectedPolygon > 0) {
                            loc = findMapPoint(selectedPolygon);
                        }
                        if (loc != null) {
                            if (offsetX == 0 || offsetY == 0) {
                                offsetX = getViewWidth(false) / 2;
                                offsetY = getViewHeight(false, true) / 2;
                                offsetSnapshotX = offsetX;
                                offsetSnapshotY = offsetY;
                            }
                            translateX = (offsetX - loc.x) * scale;
                            translateY = (offsetY - loc.y) * scale;

                            if (!selectionNotified) {
                                listener.onItemChanged(null, 1000000, false, false, 0.f, 0, 0, 0, "", "", 0, 0);
                                selectionNotified = true;
                            }
                        }

                        tutorialPending = false;
                    }

                    if (this.holder.getSurface().isValid()) {
                        // While offsets differ from their snapshots outside a pinch, the loop
                        // waits instead of drawing.
                        if (!scaling && (offsetX != offsetSnapshotX || offsetY != offsetSnapshotY)) {
                            Thread.sleep(50);
                            continue;
                        }
                        // Frame spacing shrinks as the zoom grows: scale above 5 gives 10 ms,
                        // above 2 gives 20 ms, otherwise 50 ms; e.g. scale 3 gives 20 ms.
                        int frameInterval = scale > 5 ? 10 : (scale > 2 ? 20 : 50);
                        if (DateFormats.getCurrentTimeMillis() - lastDrawTime < frameInterval) {
                            Thread.sleep(10);
                            continue;
                        }
                        synchronized (this.holder) {
                            if (this.holder.getSurface().isValid()) {
                                canvas = this.holder.lockCanvas(null);
                            }
                        }
                        // The counter must be non-zero before the idle branch can take over.
                        frameCounter++;
                        view.onDraw(canvas);
                        lastDrawTime = DateFormats.getCurrentTimeMillis();
                        continue;
                    }
                    Thread.sleep(50);
                } catch (Exception exp) {
                } finally {
                    if (canvas != null) {
                        synchronized (this.holder) {
                            if (this.holder.getSurface().isValid()) {
                                try {
                                    this.holder.unlockCanvasAndPost(canvas);
                                } catch (IllegalStateException localSurfaceNotValidException) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Centre point and key name of a feature, returned by findMapPoint; the draw thread reads x
     * and y when centring.
     */
    public class MapPoint {
        public float x;
        public float y;
        public float width;
        public float height;
        public String code;

        public MapPoint(float x, float y, float width, float height, String code) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.code = code;
        }
    }
}
