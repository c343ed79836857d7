package eu.valriza.game.worldprovinces;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import app.game.state.EventLog;
import app.settings.LocaleHelper;
import app.util.GameDbQueries;
import database.DataAccess;
import database.DatabaseDataSource;
import ads.LoadResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Application object that holds the config loader, event log, data source and loaded flag for the
 * whole app.
 */
public abstract class GameApplication  extends Application
{
    private ProvinceDataLoader configManager;
    private EventLog gameState;
    private DataAccess dataManager;
    private boolean loaded;
    private Map listenersByActivity = new HashMap();
    @Override
    protected void attachBaseContext(Context base)
    {
        // Passed to LocaleHelper before the base context is attached, so every context built from
        // it uses this value.
        String lang = "IH";
        super.attachBaseContext(LocaleHelper.onAttach(base, lang));
    }
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Initialize game state
        gameState = new EventLog();
        // Built after super.onCreate() from the application context, so it does not hold on to any
        // Activity.
        configManager = new ProvinceDataLoader(getApplicationContext());
        initDataManager(getApplicationContext(), null);
    }
    public ProvinceDataLoader getConfigManager()
    {
        return configManager;
    }
    public void dispatchActivityMessage(Activity source, Handler target)
    {
        // Listeners are keyed by the activity's canonical class name; an activity with no entry
        // does nothing.
        List listeners = (List) listenersByActivity.get(source.getClass().getCanonicalName());
        if (listeners != null)
        {
            Iterator iterator = listeners.iterator();
            // Any registered listener ends in a NullPointerException
            if (iterator.hasNext())
            {
                iterator.next();
                throw null;
            }
        }
    }
    public void clearActivityListeners(Activity source)
    {
        List listeners = (List) listenersByActivity.get(source.getClass().getCanonicalName());
        if (listeners != null)
        {
            Iterator iterator = listeners.iterator();
            if (iterator.hasNext())
            {
                iterator.next();
                throw null;
            }
        }
    }
    public void removeActivityListeners(Activity source)
    {
        List listeners = (List) listenersByActivity.get(source.getClass().getCanonicalName());
        if (listeners != null)
        {
            Iterator iterator = listeners.iterator();
            if (iterator.hasNext())
            {
                iterator.next();
                throw null;
            }
        }
    }
    /**
     * Fills the database from the game data, reporting progress to the listener
     */
    public void populateDatabase(SplashActivity.LoadingTask.ProgressListener listener)
    {
        // Before a data manager exists, the fill and the upgrade are silently skipped.
        if (dataManager != null)
            dataManager.populateDatabase(listener);
    }
    /**
     * Upgrades the database's game data, reporting progress to the listener
     */
    public void upgradeDatabase(SplashActivity.LoadingTask.ProgressListener listener)
    {
        if (dataManager != null)
            dataManager.upgradeDatabase(listener);
    }
    /**
     * Check if data is loaded
     */
    public boolean isLoaded()
    {
        return loaded;
    }
    /**
     * Update the loaded members
     */
    public void setLoaded(boolean isloaded)
    {
        this.loaded = isloaded;
    }
    /**
     * Manager for database data access
     */
    public DataAccess getDataManager()
    {
        return dataManager;
    }
    /**
     * Initialize data manager and notify the load listener
     */
    public void initDataManagerWith(Context ctx,
                                    Handler callback, ProvinceDataLoader.ProvinceLoadListener cb)
    {
        // onLoadStarted runs after dataManager is assigned, so the listener can already reach it
        // through getDataManager.
        dataManager = new DatabaseDataSource(ctx, callback, cb);
        if (cb != null)
            cb.onLoadStarted();
    }
    /**
     * Builds the game data for MenuFragment's button: the progress bar is shown (60), the fill runs
     * on a worker thread, then the bar is hidden (61) and the main screen started (201).
     */
    public void runDatabaseTask(Activity activity, final Handler handler,
                                ProvinceDataLoader.ProvinceLoadListener cb)
    {
        initDataManagerWith(activity.getApplicationContext(), handler, cb);
        handler.sendEmptyMessage(60);
        new Thread(() -> {
            try {
                // The button builds the data when none exists, otherwise it updates it.
                if (GameDbQueries.isDataVersionEmpty((TMApplication) this))
                    populateDatabase(values -> {});
                else
                    upgradeDatabase(values -> {});
            } catch (Exception ignored) {}
            configManager.resetData(true);
            handler.sendEmptyMessage(61);
            handler.sendEmptyMessage(201);
        }).start();
    }
    /**
     * Initialize data manager
     */
    public void initDataManager(Context ctx, Handler callback)
    {
        // Replaces any earlier manager; no load listener is given here.
        dataManager = null;
        dataManager = new DatabaseDataSource(ctx, callback, null);
    }
    /**
     * Get database manager for sqlite
     */
    public SQLiteDatabase getDatabase()
    {
        // Requires initDataManager or initDataManagerWith to have run first, since dataManager is
        // null until then.
        return dataManager.getDatabase();
    }
    /**
     * Get current game state
     */
    public EventLog getGameState()
    {
        return gameState;
    }
    /**
     * Callback interface for receiving a LoadResult.
     */
    public static interface ResultListener {
        public abstract void onResult(LoadResult result);
    }
}
