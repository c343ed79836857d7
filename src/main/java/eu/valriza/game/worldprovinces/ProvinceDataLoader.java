/*
 * Loads province map data and one world's game state into a shared GameState, using up to two
 * AsyncTask passes that report progress to a listener, a progress bar and a Handler. startLoad
 * picks the path. With no regions or provinces, or when a restart is requested, a mode-1 pass
 * reads province shapes from resource arrays and region records from the database, links
 * neighbours, stores them in data and then chains a mode-2 pass. Otherwise mode 2 runs directly on
 * the lists already held. Mode 2 builds armies and tracks into a separate GameState, and
 * finishLoad copies that into data on the UI thread. Heavy steps split a list over eight pool
 * threads that each write their own array slot, and the slots are merged in index order.
 */
package eu.valriza.game.worldprovinces;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.map.Army;
import app.map.Item;
import app.map.ItemWeight;
import app.map.MapGeometry;
import app.map.MapPoint;
import app.map.Notice;
import app.map.PathLoader;
import app.map.Person;
import app.map.Quantity;
import app.map.Region;
import app.map.Region2;
import app.map.Tag;
import app.map.Track;

import app.util.AppMethods;
import app.util.DateFormats;
import app.util.GameDbQueries;
import app.util.ResourceUtils;

import database.Assignment;
import database.CountryRecord;
import database.Province;
import database.ProvinceRecord;

/**
 * Owns the shared GameState and starts load tasks. Results and errors reach callers only through
 * the listener and the Handler.
 */
public class ProvinceDataLoader {

    /**
     * The state every load fills. finishLoad copies results into it field by field rather than
     * replacing the object.
     */
    public GameState data = new GameState();
    public TMApplication app;
    /**
     * The most recently started task. Each start replaces this reference.
     */
    private LoadTask loadTask = null;
    /**
     * Receives messages 31 and 61 from finishLoad when notifyOnFinish is set. If no handler is
     * set, those messages are skipped.
     */
    private Handler handler;
    private Context context;
    /**
     * Package-visible and may be null. Every call site in this class checks it before calling.
     */
    ProvinceLoadListener listener;

    public ProvinceDataLoader(Context context) {
        this.context = context;
        // Casts the application context, so the application must be a TMApplication or the
        // constructor throws ClassCastException.
        app = (TMApplication) context.getApplicationContext();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setListener(ProvinceLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a task with null provinces and regions, so the task begins from empty lists and
     * builds both itself, with progress starting at 0. Exceptions from creating or executing the
     * task are caught here, and neither the listener nor the caller hears of them.
     */
    private void startFreshLoad(Context ctx, SplashActivity.LoadingTask.ProgressListener progressListener,
                                ProgressBar progressBar,
                                long pageItemId, long selectedEntryId, int loadMode,
                                boolean reportAfterDone, boolean recreateCreateLevel) {
        try {
            loadTask = new LoadTask(ctx, progressListener, progressBar, loadMode,
                    pageItemId, selectedEntryId,
                    null, null,"",
                    reportAfterDone, recreateCreateLevel, 0);
            loadTask.execute();
        } catch (Exception e) {
        }
    }

    /**
     * Starts a task seeded with data's current provinces and regions, with progress beginning at
     * initialProgress. finishLoad passes 70, so the chained pass fills only the last 30 points of
     * the bar.
     */
    private void startCachedLoad(Context ctx, SplashActivity.LoadingTask.ProgressListener progressListener,
                                 ProgressBar progressBar,
                                 long pageItemId, long selectedEntryId, int loadMode,
                                 boolean reportAfterDone, boolean recreateCreateLevel,
                                 int initialProgress) {
        try {
            // Nothing starts when either regions or provinces are empty; the listener is told.
            if (hasData()) {
                // data's own province and region lists are handed to the task as its starting
                // lists.
                loadTask = new LoadTask(ctx, progressListener, progressBar, loadMode,
                        pageItemId, selectedEntryId,
                        data.getProvinces(), data.getRegions(), "",
                        reportAfterDone, recreateCreateLevel, initialProgress);
                loadTask.execute();
            } else if (listener != null) {
                listener.onLoadError("startCachedLoad=no regions or provinces");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds one Region2 for each non-null record from GameDbQueries.listAllGames. The display
     * name comes from ResourceUtils.pickValue and the flag name is turned into a drawable id. An
     * exception ends the loop and returns the regions built before it, so the result can be
     * partial or empty.
     */
    private ArrayList buildProvinceList(Context ctx) {
        ArrayList provinces = new ArrayList();

        try {
            List cards = GameDbQueries.listAllGames(app);
            for (int i = 0; i < cards.size(); i++) {
                ProvinceRecord c = (ProvinceRecord) cards.get(i);
                if (c != null) {
                    String name = ResourceUtils.pickValue(ctx, c.getStatus(), c.getResourceName(),
                            c.getName(), c.getCode());
                    int flagId = AppMethods.getDrawableId(ctx, c.getFlag());
                    provinces.add(new Region2(new Notice(c.getId()
                            ,c.getCode(), name, c.getCount(), c.getImagePath()),
                            c.getItemType(), c.getType(), flagId, c.getParentJson(), c.getCenter()));
                }
            }
        } catch (Exception e) {
        }

        return provinces;
    }

    /**
     * Level data and its cache are always cleared. Owners and children are cleared only when
     * deleteOwnerAndChildren is true.
     */
    public void resetData(boolean deleteOwnerAndChildren) {
        if (deleteOwnerAndChildren) {
            data.clearOwners();
            data.clearChildren();
        }
        data.clearLevelData();
        data.clearLevelCache();
    }

    /**
     * Returns true only when this world is already loaded and the listener has been told. False
     * means a task was started, an exception was reported through onLoadError, or data was null
     * and nothing happened. Results of a started task arrive later through the listener.
     */
    public boolean startLoad(SplashActivity.LoadingTask.ProgressListener progressListener,
                             ProgressBar progressBar,
                             long pageItemId, long selectedEntryId,
                             boolean reportAfterDone, boolean restartAfterReset, boolean recreateCreateLevel) {
        boolean createDone = false;
        try {
                if (data != null) {

                    // && binds tighter than ||, so this reads (same world and armies present) or
                    // no cached data. Example: data holds world 5 with armies and pageItemId is 5,
                    // so the inner check runs. With pageItemId 7 and data present, control goes to
                    // the else branch and a cached load.
                    if (data.getWorldId() == pageItemId && data.getArmies().size() != 0 || !hasData()) {
                        // When the outer test passed only because data is missing, this is always
                        // true, so missing data always leads to a full mode-1 load. With data
                        // present, only restartAfterReset forces one.
                        if (isDataMissing() || restartAfterReset) {
                            data.clearLevelData();
                            data.clearLevelCache();

                            // The task also receives pageItemId, as the worldId it uses for its
                            // mode-2 database lookups.
                            data.setWorldId(pageItemId);
                            startFreshLoad(context, progressListener, progressBar,
                                    pageItemId, selectedEntryId,
                                    1, reportAfterDone, recreateCreateLevel);
                            return false;
                        } else {
                            if (listener != null) {
                                // Nothing is reloaded here: same world, armies present, data
                                // present and no restart requested.
                                listener.onLoadFinished();
                            }
                            createDone = true;
                        }
                    } else {

                        // Data is present but belongs to another world or has no armies. Only mode
                        // 2 runs, reusing the held provinces and regions, with progress starting
                        // at 0.
                        data.setWorldId(pageItemId);

                        data.clearLevelData();
                        data.clearLevelCache();
                        startCachedLoad(context, progressListener, progressBar,
                                pageItemId, selectedEntryId,
                                2, reportAfterDone, recreateCreateLevel, 0);

                        return false;
                    }
                }
        } catch (Exception e) {
            // Reached only for exceptions thrown directly in this method, because both start
            // helpers catch their own.
            if (listener != null) {
                listener.onLoadError("createData="+e.getMessage());
            }
        }
        return createDone;
    }

    public GameState getData() {
        return data;
    }

    /**
     * Reads entries from through until, inclusive, of the provinces resource array. Each entry is
     * the resource id of a nested typed array whose fields are read by index. Index 0 is both the
     * name passed to parsePath and the name looked up with GameDbQueries.findByName, and an entry
     * with no matching Province is skipped. An exception ends the loop and returns what was built
     * so far. Worker threads call this concurrently, each with its own range.
     */
    public ArrayList loadProvinceRange(Context ctx, int from, int until) {
        ArrayList provinces = new ArrayList();
        try {
            Resources res = ctx.getResources();
            TypedArray items = res.obtainTypedArray(ArrayIds.provinces);

            ctx.getResources().getString(StringIds.loadingMessage);
            TypedArray item;
            for (int i = from; i <= until; i++) {
                int itemId = items.getResourceId(i, 0);
                item = res.obtainTypedArray(itemId);
                PathLoader cpoints = new PathLoader(ctx,item.getString(8), item.getString(17),item.getString(6));
                cpoints.parsePath(item.getString(0), 0, 1);
                PathLoader lpoints;

                // An empty index 9 reuses the first PathLoader's shapes and bounds as the second
                // set instead of parsing a second path.
                if (item.getString(9).equals("")) {
                    lpoints = cpoints;
                } else {
                    lpoints = new PathLoader(ctx,item.getString(9), "",item.getString(6));
                    lpoints.parsePath(item.getString(0), 0, 1);
                }
                Province province = GameDbQueries.findByName(app, item.getString(0));

                if (province != null) {
                    // The display name comes from ResourceUtils.firstNonEmpty, given the local
                    // name first and the stored name second.
                    String displayName = ResourceUtils.firstNonEmpty(province.getLocalName(), province.getName());
                    // Integer fields default to 1 when missing. 400, 800 and the trailing zeros
                    // are fixed arguments passed to every Item.
                    Item mapItem = new Item(new Tag(province.getId(),province.getCode(),displayName)
                            , displayName, item.getInt(3, 1), 400, 800,
                            item.getString(4),
                            item.getInt(5, 1),
                            item.getInt(12, 1),
                            item.getInt(11, 1),
                            item.getInt(16, 1),

                            cpoints.shapes,
                            cpoints.bounds,
                            lpoints.shapes,
                            lpoints.bounds,

                            cpoints.anchor,
                            cpoints.extent,
                            0,
                            item.getString(10),
                            0);

                    // An area of 0 is replaced by the area MapGeometry.totalArea computes for the
                    // item, truncated to int.
                    if (mapItem.getArea() == 0) {
                        mapItem.setArea((int) MapGeometry.totalArea(mapItem));
                    }
                    provinces.add(mapItem);
                    item.recycle();
                }
            }
        } catch (Exception e) {
        }
        return provinces;
    }

    @Override
    public String toString() {
        // Reports only the number of tracks in data, for example count=12.
        String s = "";
        s += "count=" + data.getTracks().size();
        return s;
    }

    /**
     * Inverse of hasData: true as soon as either regions or provinces is empty.
     */
    public boolean isDataMissing() {
        if (data.getRegions().size() == 0 || data.getProvinces().size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when both regions and provinces hold at least one element. startCachedLoad
     * requires this before it seeds a task.
     */
    public boolean hasData() {
        if (data.getRegions().size() == 0 || data.getProvinces().size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * One load pass, in mode 1 (map data) or mode 2 (one world's state). loadAllData runs on the
     * background thread and fills task fields. finishLoad runs on the UI thread and copies the
     * results into the outer data.
     */
    public class LoadTask extends AsyncTask<Void, String, Void> {

        private Context context;
        private SplashActivity.LoadingTask.ProgressListener progressListener;
        private ProgressBar progressBar;
        /**
         * Progress floor. Each step reports startProgress + (100 - startProgress) * fraction,
         * truncated to int.
         */
        private int startProgress = 0;
        /**
         * 1 or 2. Any other value makes loadAllData do nothing and finishLoad only hide the bar.
         */
        private int mode;
        private long worldId;
        private long selectedEntryId;
        /**
         * Set to 1 at the end of mode 2, including when no page was found.
         */
        private int status;
        private boolean notifyOnFinish;
        /**
         * Mode 2 builds its result here, apart from data, and finishLoad copies selected parts
         * over.
         */
        private GameState newData;
        private ArrayList provinces = new ArrayList();
        /**
         * Region2 list, either seeded from data's regions or rebuilt from the database.
         */
        private ArrayList entries = new ArrayList();
        /**
         * Army list merged from secondPassChunks in worker order.
         */
        private ArrayList results = new ArrayList();
        private String tag;
        private boolean forceReload;
        /**
         * Exception caught on the background thread. finishLoad rethrows it on the UI thread so it
         * reaches onLoadError.
         */
        private Exception loadError = null;

    /**
     * Builds a Handler message with what=type and obj=item, and sets both int args to zero. With
     * no handler set, the message is dropped and the caller is not told.
     */
    private void sendProgressMessage(int type, Object item) {
        if (handler == null) {
            return;
        }
        Message m = handler.obtainMessage();
        m.what = type;
        m.arg1 = 0;
        m.arg2 = 0;
        m.obj = item;
        handler.sendMessage(m);
    }

        public LoadTask(Context context, SplashActivity.LoadingTask.ProgressListener progressListener,
                        ProgressBar progressBar,
                        int mode, long worldId, long selectedEntryId,
                        ArrayList provinces, ArrayList regions, String tag,
                        boolean notifyOnFinish,
                        boolean forceReload, int initialProgress) {
            this.context = context;
            this.progressListener = progressListener;
            this.progressBar = progressBar;
            this.mode = mode;
            this.worldId = worldId;
            this.selectedEntryId = selectedEntryId;

            // Null provinces or regions keep the empty lists created with the fields, which is how
            // a fresh load starts with nothing.
            status=0;
            if (provinces != null) {
                this.provinces = provinces;
            }
            if (regions != null) {
                this.entries = regions;
            }
            this.tag = tag;
            this.notifyOnFinish = notifyOnFinish;
            this.forceReload = forceReload;
            startProgress = initialProgress;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadAllData(params);
        }

        /**
         * Number of pool threads and of chunk slots in each parallel step.
         */
        int wt = 8;
        ExecutorService executor;
        private List sourceEntries;
        /**
         * One slot per worker index. A mode-1 worker stores its Items in its own slot, and the
         * mode-2 worker with the same index links the Items of that slot, so no two threads write
         * the same slot.
         */
        private ArrayList[] firstPassChunks;
        /**
         * Slots for the Army lists of mode-3 workers, indexed the same way.
         */
        private ArrayList[] secondPassChunks;

        /**
         * Runs on the background thread. Progress goes straight to the listener and the bar from
         * this thread, not through publishProgress. Any exception ends the pass and is kept in
         * loadError, while whatever was built stays in the fields.
         */
        protected Void loadAllData(Void... params) {
            int currentProgress = 0;
            try {
                final String loadingMessage = ProvinceDataLoader.this.context.getResources().getString(StringIds.loadingMessage);

                if (mode == 1) {
                    // With startProgress 0 this gives 1, and the later steps of mode 1 give 10, 50
                    // and 60.
                    currentProgress = startProgress + (int) ((100 - startProgress) * 0.01);
                    if (progressListener != null) {
                        progressListener.onProgress(AppMethods.intToString(currentProgress), loadingMessage);
                    }
                    if (progressBar != null) {
                        progressBar.setProgress(currentProgress);
                    }
                    //entries load start
                    entries.clear();
                    // entries is replaced by a newly built list rather than filled in place.
                    entries = buildProvinceList(context);
                    //entries load end

                    currentProgress = startProgress + (int) ((100 - startProgress) * 0.10);
                    if (progressListener != null) {
                        progressListener.onProgress(AppMethods.intToString(currentProgress), loadingMessage);
                    }
                    if (progressBar != null) {
                        progressBar.setProgress(currentProgress);
                    }

                    //provinces load parallel start
                    TypedArray items = context.getResources().obtainTypedArray(ArrayIds.provinces);
                    // Held as a double so the division below is floating-point before the floor.
                    double entryCount = items.length();
                    double workerCount = wt;
                    // Each worker covers wtCount + 1 entries. Since 8 * (floor(n/8) + 1) > n, the
                    // eight ranges always reach the last index. Example: n = 20 gives wtCount 2
                    // and ranges [0,2], [3,5], [6,8], [9,11], [12,14], [15,17], [18,19] and an
                    // empty [21,19].
                    int wtCount = (int)Math.floor(entryCount/workerCount);
                    firstPassChunks = new ArrayList[wt];
                    for (int pc =0;pc < wt; pc++) {
                        firstPassChunks[pc] = new ArrayList();
                    }

                    DateFormats.getCurrentTimeMillis();

                    executor = Executors.newFixedThreadPool(wt);
                    int itemFrom = 0;
                    int itemUntil = wtCount;
                    // Clamp for small arrays. With n = 0, itemUntil becomes -1 and every range is
                    // empty.
                    if (wtCount >= items.length()) {
                        itemUntil = items.length() -1;
                    }
                    LoadWorker worker;
                    for (int i = 0; i < wt; i++) {
                        worker = new LoadWorker(1, i, itemFrom, itemUntil, null, null, null);
                        // Ranges are inclusive, so the next range starts one past the previous
                        // end, and its end is then clamped to the last index.
                        itemFrom += (wtCount + 1);
                        itemUntil += (wtCount + 1);
                        if (itemUntil >= items.length()) {
                            itemUntil = items.length() - 1;
                        }
                        executor.execute(worker);
                    }

                    // shutdown lets queued workers finish. The loop then polls every 100 ms until
                    // all of them have run, so every slot is complete before the merge.
                    executor.shutdown();
                    while (!executor.isTerminated()) {
                        Thread.sleep(100);
                    }
                    currentProgress = startProgress + (int) ((100 - startProgress) * 0.5);
                    if (progressListener != null) {
                        progressListener.onProgress(AppMethods.intToString(currentProgress), loadingMessage);
                    }
                    if (progressBar != null) {
                        progressBar.setProgress(currentProgress);
                    }
                    // Merging slots 0 to 7 in order keeps the resource array order, minus the
                    // entries that had no Province.
                    provinces.clear();
                    ArrayList chunk;
                    for (int i = 0; i< wt; i++) {
                        chunk = firstPassChunks[i];
                        for (int r = 0; r < chunk.size(); r++) {
                            Item province = (Item)chunk.get(r);
                            provinces.add(province);
                        }
                    }
                    DateFormats.getCurrentTimeMillis();
                    DateFormats.getCurrentTimeMillis();
                    //provinces load parallel end

                    //provinces links parallel start
                    int wtCountLinks = (int)Math.floor(provinces.size()/workerCount);

                    executor = Executors.newFixedThreadPool(wt);
                    itemFrom = 0;
                    itemUntil = wtCountLinks;
                    if (wtCountLinks >= provinces.size()) {
                        itemUntil = provinces.size() - 1;
                    }

                    for (int i = 0; i < wt; i++) {
                        // Each worker gets its own snapshot list covering every province, not just
                        // its chunk, because a neighbour can sit in any chunk. A Person holds the
                        // name, neighbour codes, key fields, layer, rank, color and a new MapPoint
                        // built from the center.
                        ArrayList snapshots = new ArrayList(provinces.size());
                        for (Item province : (List<Item>) provinces) {
                            snapshots.add(new Person(province.getKey().getName(),
                                    province.getNeighbourCodes(),
                                    province.getKey().getId(),
                                    province.getKey().getTitle(),
                                    province.getName(),
                                    province.getLayer(),
                                    province.getRank(),
                                    province.getColor(),
                                    new MapPoint(province.getCenter().originalX,
                                            province.getCenter().originalY,
                                            province.getCenter().x,
                                            province.getCenter().y)
                            ));
                        }

                        // Mode-2 workers link the Items in firstPassChunks at their own index, so
                        // the range computed here does not select their work.
                        worker = new LoadWorker(2, i, itemFrom, itemUntil, snapshots, null, null);
                        itemFrom += (wtCountLinks + 1);
                        itemUntil += (wtCountLinks + 1);
                        if (itemUntil >= provinces.size()) {
                            itemUntil = provinces.size() - 1;
                        }
                        executor.execute(worker);
                    }
                    executor.shutdown();
                    // This 60% is reported before the wait, while links are still being built.
                    currentProgress = startProgress + (int) ((100 - startProgress) * 0.6);
                    if (progressListener != null) {
                        progressListener.onProgress(AppMethods.intToString(currentProgress), loadingMessage);
                    }
                    if (progressBar != null) {
                        progressBar.setProgress(currentProgress);
                    }
                    while (!executor.isTerminated()) {
                        Thread.sleep(100);
                    }
                    // Rebuilt from the same slots. These are the Items the link workers added
                    // neighbours to, in place.
                    provinces.clear();
                    for (int i = 0; i < wt; i++) {
                        chunk = firstPassChunks[i];
                        for (int r = 0; r < chunk.size(); r++) {
                            Item province = (Item) chunk.get(r);
                            provinces.add(province);
                        }
                    }
                    DateFormats.getCurrentTimeMillis();
                    // Region links look up centers in the merged provinces list, so this runs only
                    // after every worker has finished.
                    linkRegionNeighbours(entries);
                    //provinces links parallel end
                }

                if (mode == 2) {

                    // In a chained pass startProgress is 70, which gives 73 here, then 79, 91, 98
                    // and 100.
                    currentProgress = startProgress + (int) ((100 - startProgress) * 0.10);
                    if (progressListener != null) {
                        progressListener.onProgress(AppMethods.intToString(currentProgress), loadingMessage);
                    }
                    if (progressBar != null) {
                        progressBar.setProgress(currentProgress);
                    }

                    if (forceReload) {
                        entries.clear();
                        // forceReload rebuilds regions from the database even when cached ones
                        // were passed in.
                        entries = buildProvinceList(context);
                    }

                    // If no page is found for worldId, all building is skipped: newData stays
                    // null, and only status and the final progress are set.
                    CountryRecord page = GameDbQueries.findPageById(app, worldId);

                    if (page != null) {
                        // Pages with status 1 or 2 have missing players added before the state is
                        // built.
                        if (page.getStatus() == 1 || page.getStatus() == 2) {
                            GameDbQueries.addMissingPlayers(app, worldId);
                        }
                        newData = new GameState();
                        newData.setWorldId(worldId);
                        newData.setProvinces(provinces);
                        newData.setRegions(entries);
                        newData.rebuildIndex(2);

                        currentProgress = startProgress + (int) ((100 - startProgress) * 0.3);
                        if (progressListener != null) {
                            progressListener.onProgress(AppMethods.intToString(currentProgress), loadingMessage);
                        }
                        if (progressBar != null) {
                            progressBar.setProgress(currentProgress);
                        }

                        // The player's region is the owner of region L_PL. If that region is not
                        // found, the next line throws and the pass ends through loadError.
                        Region2 activeRegion = newData.getRegion("L_PL");
                        newData.setPlayerRegion(1, activeRegion.getOwner().getId());
                        newData.setLevel(1 );

                        context.getResources().getString(StringIds.stageTitle);

                        // Assignments for this world are read once, and each worker gets its own
                        // copies below.
                        sourceEntries = GameDbQueries.listByParent(app, worldId);
                        // The snapshot lists built below have the same order and size as
                        // provinces, so these indexes address them directly.
                        int wtCount = (int) Math.floor((double) provinces.size() / wt);

                        executor = Executors.newFixedThreadPool(wt);
                        int itemFrom = 0;
                        int itemUntil = wtCount;
                        if (wtCount >= provinces.size()) {
                            itemUntil = provinces.size() -1;
                        }

                        secondPassChunks = new ArrayList[wt];
                        for (int pc =0;pc < wt; pc++) {
                            secondPassChunks[pc] = new ArrayList();
                        }

                        for (int i = 0; i < wt; i++) {
                            ArrayList snapshots = new ArrayList(provinces.size());
                            for (Item province : (List<Item>) provinces) {
                                snapshots.add(new Person(province.getKey().getName(),
                                        province.getNeighbourCodes(),
                                        province.getKey().getId(),
                                        province.getKey().getTitle(),
                                        province.getName(),
                                        province.getLayer(),
                                        province.getRank(),
                                        province.getColor(),
                                        new MapPoint(province.getCenter().originalX,
                                                province.getCenter().originalY,
                                                province.getCenter().x,
                                                province.getCenter().y)
                                ));
                            }
                            // Each worker gets its own copies of every Assignment, plus one Region
                            // per Region2 holding its owner's id and title, so workers share no
                            // list with each other.
                            List assignments = new ArrayList();
                            for (Assignment r : (List<Assignment>) sourceEntries) {
                                assignments.add(new Assignment(r.getId(), r.getPlayerId(), r.getProvinceId(), r.getValue(),
                                        r.getProvinceName(), r.getRegionName()));
                            }
                            ArrayList regionCopies = new ArrayList(entries.size());
                            for (Region2 r : (List<Region2>) entries) {
                                regionCopies.add(new Region(r.getOwner().getId(), r.getOwner().getTitle()));
                            }
                            LoadWorker worker = new LoadWorker(3, i, itemFrom, itemUntil, snapshots, assignments, regionCopies);
                            itemFrom += (wtCount + 1);
                            itemUntil += (wtCount + 1);
                            if (itemUntil >= provinces.size()) {
                                itemUntil = provinces.size() -1;
                            }
                            executor.execute(worker);

                        }

                        // Reported before the wait, like the 60% step in mode 1.
                        currentProgress = startProgress + (int) ((100 - startProgress) * 0.7);
                        if (progressListener != null) {
                            progressListener.onProgress(AppMethods.intToString(currentProgress), loadingMessage);
                        }
                        if (progressBar != null) {
                            progressBar.setProgress(currentProgress);
                        }

                        executor.shutdown();
                        while (!executor.isTerminated()) {
                            Thread.sleep(100);
                        }

                        currentProgress = startProgress + (int) ((100 - startProgress) * 0.95);
                        if (progressListener != null) {
                            progressListener.onProgress(AppMethods.intToString(currentProgress), loadingMessage);
                        }
                        if (progressBar != null) {
                            progressBar.setProgress(currentProgress);
                        }

                        // Concatenated in worker order, so armies follow province order. Provinces
                        // that matched no region add nothing.
                        results.clear();
                        ArrayList chunk;
                        for (int i = 0; i< wt; i++) {
                            chunk = secondPassChunks[i];
                            for (int r = 0; r < chunk.size(); r++) {
                                Army country = (Army)chunk.get(r);
                                results.add(country);
                            }
                        }

                        newData.setArmies(results);

                        Track track;
                        for (int i = 0; i < newData.getRegions().size(); i++) {
                            Region2 region = (Region2) newData.getRegions().get(i);
                            if (region != null) {
                                // One Track per non-null region, built from the region's owner
                                // with the fixed arguments 10000, 0 and 0.
                                track = new Track(region.getOwner(), 10000, 0, 0);
                                newData.addTrack(track);
                            }
                        }

                        // Only status 3 restores state: indexes 3 and 4 are rebuilt, the saved
                        // state is set, and then restoreState(0), recalculate and restoreState(1)
                        // run in that order.
                        if (page.getStatus() == 3) {
                            newData.rebuildIndex(3);
                            newData.rebuildIndex(4);
                            newData.setSavedState(page.getSavedState());
                            newData.restoreState(0, null);
                            newData.recalculate();
                            newData.restoreState(1, null);
                        }

                    }
                    // Set even when no page was found.
                    status=1;
                    currentProgress = startProgress + (int) ((100 - startProgress) * 1.0);
                    if (progressListener != null) {
                        progressListener.onProgress(AppMethods.intToString(currentProgress), loadingMessage);
                    }
                    if (progressBar != null) {
                        progressBar.setProgress(currentProgress);
                    }

                }
            } catch (Exception e) {
                // The rest of the pass is skipped. finishLoad rethrows this after hiding the bar.
                loadError = e;
            }
            return null;
        }

        /**
         * Turns snapshots fromIndex to untilIndex into Army objects. The region name comes from
         * the first Assignment whose province name equals the snapshot's name; with no such
         * assignment, the snapshot's code is used. The Region is found by matching getName(), and
         * its id is the first Army argument. Snapshots with no matching Region are skipped. An
         * exception returns the armies built so far.
         */
        private ArrayList buildChunkEntriesStep(
                int fromIndex, int untilIndex, int wtIndex,
                ArrayList parItems, List parRepository,
                ArrayList parEntries) {

            ArrayList result = new ArrayList();

            try {

                Person item;
                Assignment rep;
                Region entry;
                Army country;

                for (int i = fromIndex; i <= untilIndex; ++i) {
                    item = (Person) parItems.get(i);
                    if (item != null) {

                        rep = findRouteSegment(parRepository, item.getName());
                        if (rep == null) {
                            entry = findEntryById(parEntries, item.getCode());
                        } else {
                            entry = findEntryById(parEntries, rep.getRegionName());

                        }

                        if (entry != null) {

                            country = new
                                    Army(entry.getId(),
                                    new Tag(item.getPopulation(), item.getName(), item.getRegion()),
                                    item.getCapital(),
                                    item.getRank(),
                                    0,
                                    0,
                                    0,
                                    0,
                                    0,
                                    0,
                                    null,
                                    0);

                            result.add(country);
                        }
                    }
                }

            } catch (Exception e) {
            }
            return result;
        }

        /**
         * For each Item in the chunk, splits its neighbour codes on ';' and looks each code up
         * among the snapshots by name. Unless the snapshot is missing or its age is
         * GameState.INACTIVE, adds a Quantity with the straight-line distance between the
         * snapshot's getGovernment() point and the Item's center; for example, (0,0) and (3,4)
         * give 5. Items change in place, which is how the links reach the merged list. An
         * exception ends the loop.
         */
        private void linkProvinceNeighbours(ArrayList parProvinces, ArrayList parFoundItems) {
            try {
                for (int y = 0; y <= parProvinces.size(); y++) {
                    Item province = (Item) parProvinces.get(y);

                    // Doubled ';' produces empty codes, which the check below skips. String.split
                    // already drops trailing empty codes.
                    String[] neighbors = province.getNeighbourCodes().split(";");
                    if (neighbors.length > 0) {
                        for (int j = 0; j < neighbors.length; j++) {

                            String label = neighbors[j];
                            if (!label.equals("")) {

                                Person neighbor = findProvinceEntry(parFoundItems, label);
                                if (neighbor != null && neighbor.getAge() != GameState.INACTIVE) {
                                    double len = Math.sqrt(Math.pow(neighbor.getGovernment().y - province.getCenter().y, 2) +
                                            Math.pow(neighbor.getGovernment().x - province.getCenter().x, 2));
                                    Quantity link = new Quantity(
                                            new Tag(neighbor.getPopulation(),neighbor.getName(),neighbor.getRegion())
                                            ,len);
                                    province.getNeighbors().add(link);
                                }
                            }

                        }
                    }
                }
            } catch (Exception e) {
            }

        }

        /**
         * Each Region2's label is split on ';', and each code is matched against region owner
         * titles. getDescription() is matched against province key names to find a region's
         * province. When both regions have a province, an ItemWeight with the neighbour's owner
         * and the distance between the two centers is added to the region's children. A region
         * without a province, or a neighbour that is unknown or has an empty description, gets no
         * link. An exception stops the whole scan.
         */
        private void linkRegionNeighbours(ArrayList regions) {
            try {
                for (int y = 0; y < regions.size(); y++) {
                    Region2 region = (Region2) regions.get(y);

                    String[] neighbors = region.getLabel().split(";");
                    if (neighbors.length > 0) {

                        Item province = findProvinceById(provinces, region.getDescription());

                        for (int j = 0; j < neighbors.length; j++) {

                            String label = neighbors[j];
                            if (!label.equals("")) {

                                Region2 neighborRegion = findRegionByCode(regions, label);
                                if (neighborRegion != null && !neighborRegion.getDescription().equals("")) {
                                    Item neighborProvince = findProvinceById(provinces, neighborRegion.getDescription());
                                    if (neighborProvince != null && province != null) {
                                        double len = Math.sqrt(Math.pow(neighborProvince.getCenter().y - province.getCenter().y, 2) +
                                                Math.pow(neighborProvince.getCenter().x - province.getCenter().x, 2));

                                        ItemWeight link = new ItemWeight(neighborRegion.getOwner(), len);
                                        region.getChildren().add(link);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * One slice of a parallel step: mode 1 loads Items, mode 2 links them and mode 3 builds
         * Armies. Exceptions are caught and printed per worker, leaving that worker's slot as it
         * was.
         */
        public class LoadWorker implements Runnable {
            private int wtIndex;
            private int fromIndex;
            private int untilIndex;
            private int mode;
            private ArrayList parItems;
            private List parRepository;
            private ArrayList parEntries;

            public LoadWorker(int wtMode,
                              int wtIndex,
                              int fromIndex,
                              int untilIndex,
                              ArrayList parItems,
                              List parRepository,
                              ArrayList parEntries) {
                mode = wtMode;
                this.wtIndex = wtIndex;
                this.fromIndex = fromIndex;
                this.untilIndex = untilIndex;
                this.parItems = parItems;
                this.parRepository = parRepository;
                this.parEntries = parEntries;
            }

            private void loadChunk() {
                try {
                    firstPassChunks[wtIndex] = loadProvinceRange(context, fromIndex, untilIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            private void linkChunk() {
                try {
                    linkProvinceNeighbours(firstPassChunks[wtIndex], parItems);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            private void buildChunk() {
                try {
                    secondPassChunks[wtIndex] = buildChunkEntriesStep(fromIndex, untilIndex, wtIndex,
                            parItems, parRepository, parEntries);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void run() {
                // Any other mode does nothing.
                if (mode == 1) {
                    loadChunk();
                } else if (mode == 2) {
                    linkChunk();
                } else if (mode == 3) {
                    buildChunk();
                }
            }

            @Override
            public String toString() {
                String s = "";
                s += "wtIndex=" + wtIndex;
                return s;
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                // Runs on the UI thread before the background pass and only makes the bar visible.
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }

        }

        @Override
        protected void onProgressUpdate(String... progress) {
            reportProgressText(progress);
        }

    /**
     * Forwards to AsyncTask's own onProgressUpdate. Progress shown by this class comes from the
     * direct calls in loadAllData instead.
     */
    protected void reportProgressText(String... progress) {
        super.onProgressUpdate(progress);
    }

        @Override
        protected void onPostExecute(Void result) {
            finishLoad(result);
        }

        /**
         * Runs on the UI thread with the pass results. par collects step markers so an error
         * message shows how far the method got; for example, a failure in rebuildIndex(1) reports
         * onPostExecute=1;2;g1;$= followed by the exception message. A cancelled task only hides
         * the bar.
         */
        protected void finishLoad(Void result) {
            String par = "";
            try {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                if (!isCancelled()) {
                    par += "1;";
                    // A failure in the background load is reported below, and nothing is copied.
                    if (loadError != null) {
                        throw loadError;
                    }
                    // Mode 1 publishes the map data and then chains a mode-2 task that starts at
                    // 70% with the same world, selection, notify and reload flags. Mode 1 itself
                    // never calls onLoadFinished; the chained task's finishLoad does.
                    if (mode == 1) {
                        if (data != null) {
                            par += "a;";
                            data.setProvinces(provinces);
                            data.setRegions(entries);
                            data.rebuildIndex(2);

                            par += "b;";
                            startCachedLoad(context, progressListener, progressBar,
                                    worldId, selectedEntryId,
                                    2, notifyOnFinish, forceReload, 70);
                            par += "c;";
                        }
                    }

                    par += "2;";
                    if (mode == 2) {

                        // Only these fields are copied from newData. data keeps its own provinces,
                        // which mode 2 did not rebuild.
                        data.setWorldId(newData.getWorldId());
                        data.setSavedState(newData.getSavedState());
                        data.setLevel(newData.getLevel());

                        // Regions are replaced only when they were rebuilt or data has none, so
                        // cached regions and their neighbour links survive a plain world switch.
                        if (forceReload || data.getRegions().isEmpty()) {
                            data.setRegions(entries);
                            data.rebuildIndex(2);
                        }

                        data.setArmies(newData.getArmies());
                        data.setTracks(newData.getTracks());
                        data.setHistory(newData.getHistory());

                        data.setTurns(newData.getTurns());
                        data.setMoves(newData.getMoves());
                        data.setEvents(newData.getEvents());

                        par += "g1;";
                        // Indexes are rebuilt only after every list is in place.
                        data.rebuildIndex(1);
                        par += "g2;";
                        data.rebuildIndex(3);
                        par += "g3;";
                        data.rebuildIndex(4);
                        par += "h;";
                        ProvinceRecord selectedRecord =null;
                        if (selectedEntryId > 0) {
                            selectedRecord = GameDbQueries.findGameById(app, selectedEntryId);
                        }
                        par += "i;";
                        // Message 31 is sent before the listener is told, and 61 after it. selectedRecord
                        // stays null when selectedEntryId is 0 or less.
                        if (notifyOnFinish) {
                            sendProgressMessage(31, selectedRecord);
                        }
                        if (listener != null) {
                            listener.onLoadFinished();
                        }
                        par += "j;";
                        if (notifyOnFinish) {
                            sendProgressMessage(61, null);
                        }
                    }
                }

            } catch (Exception e) {
                if (listener != null) {
                    listener.onLoadError("onPostExecute="+par+"$="+e.getMessage());
                }
            }
        }

        /**
         * Linear scan that returns the first region whose owner title equals code, or null.
         */
        private Region2 findRegionByCode(ArrayList items, String code) {
            Region2 item;

            for (int i = 0; i < items.size(); i++) {
                item = (Region2) items.get(i);
                if (item.getOwner().getTitle().equals(code)) {
                    return item;
                }
            }

            return null;
        }

    /**
     * Linear scan that returns the first Item whose key name equals description, or null.
     */
    private Item findProvinceById(ArrayList items, String description) {
            Item item;

            for (int i = 0; i < items.size(); i++) {
                item = (Item) items.get(i);
                if (item.getKey().getName().equals(description)) {
                    return item;
                }
            }

            return null;
        }

        /**
         * Linear scan that returns the first Region whose getName() equals code, or null.
         */
        private Region findEntryById(ArrayList items, String code) {
            Region item;

            for (int i = 0; i < items.size(); i++) {
                item = (Region) items.get(i);
                if (item.getName().equals(code)) {
                    return item;
                }
            }

            return null;
        }

        /**
         * Linear scan that returns the first snapshot whose name equals label, or null.
         */
        private Person findProvinceEntry(ArrayList items, String label) {

            for (int i = 0; i < items.size(); i++) {
                Person item = (Person) items.get(i);
                if (item.getName().equals(label)) {
                    return item;
                }
            }

            return null;
        }

        /**
         * Returns the first Assignment whose province name equals code. Any exception during the
         * scan ends it with null, so the caller falls back to the snapshot's code.
         */
        private Assignment findRouteSegment(List items, String code) {

            Assignment r;
            try {
                for (int i = 0; i < items.size(); i++) {

                    r = (Assignment) items.get(i);
                    if (r.getProvinceName().equals(code)) {
                        return r;
                    }

                }
            } catch (Exception e) {
            }
        return null;
        }

    }

    /**
     * Callbacks for load results. This class calls only onLoadFinished and onLoadError, and the
     * latter receives a text that names the step that failed.
     */
    public interface ProvinceLoadListener {
        void onLoadStarted();

        void onLoadFinished();

        void onDataChanged();

        void onStepChanged();

        void onRefresh();

        void onReset();

        void onLoadError(String message);

        void onCancelled();

        void onDatabaseCreated();

        void onDatabaseOpened();

        void onDatabaseUpgraded();
    }
}
