/*
 * Fills and upgrades an SQLite database from Android typed-array resources and serves the
 * DataAccess operations on it. The constructor opens one writable database and builds all the DAOs
 * on it. Most interface methods hand their arguments straight to a single DAO; the insertX methods
 * insert when the record id is 0 and update otherwise, returning the id either way.
 * populateDatabase builds the data from scratch and upgradeDatabase brings an older stored version
 * up to date. Both run as a series of committed transactions, report percent progress to the
 * listener they are given, and finish through updateVersion, which reconciles rows with the
 * resources and stores version 13 under VERSION_DATA_DB.
 */
package database;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteProgram;
import android.graphics.Bitmap;
import android.os.Handler;

import eu.valriza.game.worldprovinces.ArrayIds;
import eu.valriza.game.worldprovinces.ProvinceDataLoader;
import eu.valriza.game.worldprovinces.SplashActivity;
import eu.valriza.game.worldprovinces.StringIds;
import app.util.AppMethods;
import app.util.DateFormats;

import java.util.List;

public class DatabaseDataSource implements DataAccess {
    private VersionDao versionDao;
    private HiDao hiDao;
    /**
     * Opened once in the constructor and shared by every DAO field below.
     */
    private SQLiteDatabase database;
    private SQLiteOpenHelper dbHelper;
    /**
     * provinceDao stores ProvinceRecord rows built from the countries array, linkDao stores
     * Province rows built from the provinces array, eventDao stores CountryRecord matches, stepDao
     * stores PlayerRecord rows and tagDao stores Assignment rows.
     */
    private DiplomacyStatus provinceDao;
    private Legend linkDao;
    private Polygon eventDao;
    private StepDao stepDao;
    private TagDao tagDao;
    private ProvinceTypes logDao;
    private Context context;
    /**
     * Optional; it receives onRefresh after populateDatabase and onDataChanged after
     * upgradeDatabase, and both methods check it for null first.
     */
    private ProvinceDataLoader.ProvinceLoadListener listener;

    public DatabaseDataSource(
        Context context,
        Handler handler,
        ProvinceDataLoader.ProvinceLoadListener listener
    ) {
        // If any step throws, the exception is discarded and every field assigned after that step
        // stays null.
        try {
            this.context = context;
            this.listener = listener;
            dbHelper = new DatabaseHelper(this.context, handler, this.listener);
            database = dbHelper.getWritableDatabase();
            // Turns off case sensitivity for LIKE on this connection, so LIKE treats ASCII letters
            // such as a and A alike.
            database.execSQL("PRAGMA case_sensitive_like=OFF");
            provinceDao = new DiplomacyStatus(database);
            linkDao = new Legend(database);
            eventDao = new Polygon(database);
            stepDao = new StepDao(database);
            tagDao = new TagDao(database);
            logDao = new ProvinceTypes(database);
            versionDao = new VersionDao(database);
            hiDao = new HiDao(database);
        } catch (Exception ignored) {}
    }

    /**
     * Binds obj at the 1-based parameter index i without the -1 to NULL rule; bindValueNullable
     * holds the type rules.
     */
    public static void bindValue(SQLiteProgram sqLiteProgram, int i, Object obj) {
        bindValueNullable(sqLiteProgram, i, obj, false);
    }

    // With nullIfMinusOne set, a number equal to -1 is bound as NULL.
    public static void bindValueNullable(SQLiteProgram sqLiteProgram, int i, Object obj, boolean nullIfMinusOne) {
        // Java null is bound as SQL NULL whatever nullIfMinusOne says.
        if (obj == null) {
            sqLiteProgram.bindNull(i);
            return;
        }
        // Double and Float are tested before the general Number case so they keep their fraction,
        // and the -1 rule never applies to them: -1.0 is bound as the real value -1.0.
        if (obj instanceof Double) {
            sqLiteProgram.bindDouble(i, ((Number) obj).doubleValue());
            return;
        }
        if (obj instanceof Float) {
            sqLiteProgram.bindDouble(i, ((Number) obj).doubleValue());
        } else if (obj instanceof Number) {
            // Every other Number, such as Integer, Long, Short or Byte, is bound through
            // longValue. The -1 test also uses longValue, so both Integer -1 and Long -1 become
            // NULL when the flag is set.
            if (nullIfMinusOne) {
                if (((Number) obj).longValue() == -1) {
                    sqLiteProgram.bindNull(i);
                    return;
                } else {
                    sqLiteProgram.bindLong(i, ((Number) obj).longValue());
                    return;
                }
            }
            sqLiteProgram.bindLong(i, ((Number) obj).longValue());
        } else {
            // Booleans are stored as integers: true binds 1 and false binds 0.
            if (obj instanceof Boolean) {
                if (((Boolean) obj).booleanValue()) {
                    sqLiteProgram.bindLong(i, 1);
                    return;
                } else {
                    sqLiteProgram.bindLong(i, 0);
                    return;
                }
            }
            // A byte[] is bound as a BLOB; any other object falls back to its toString() text, so
            // a StringBuilder holding abc binds 'abc'.
            if (obj instanceof byte[]) {
                sqLiteProgram.bindBlob(i, (byte[]) obj);
            } else {
                sqLiteProgram.bindString(i, obj.toString());
            }
        }
    }

    /**
     * Looks up the link by code and, if found, removes the TagDao rows matched by condition "03"
     * with that link's id, then the link itself, so the notes go while the link row still exists.
     * An unknown code changes nothing.
     */
    private void deleteByKey(Legend linkDao, TagDao noteDao, String code) {
        Province link = linkDao.findByCode(code);
        if (link != null) {
            String[] arr = new String[]{"03", AppMethods.longToString(link.getId())};
            noteDao.deleteWhere(arr);
            linkDao.delete(link);
        }
    }

    /**
     * Runs both resource syncs, then records version 13 under VERSION_DATA_DB. This value must
     * match the "13" compared at the start of upgradeDatabase; if the two differ, the stored value
     * never matches and the upgrade runs on every call.
     */
    private void updateVersion(SQLiteDatabase database) {
        syncResourceIds(context, database);
        syncResourceNames(context, database);
        long currentTime = DateFormats.getCurrentTimeMillis();
        RegionRecord record = versionDao.findByKey("VERSION_DATA_DB");
        // An existing row keeps its creation time and only gets the new value and update time; a
        // new row gets the current time for both time arguments.
        if (record != null) {
            record.setValue(AppMethods.intToString(13));
            record.setUpdateTime(currentTime);
            versionDao.update(record);
        } else {
            record = new RegionRecord(
                "VERSION_DATA_DB", currentTime, currentTime, AppMethods.intToString(13)
            );
            versionDao.insert(record);
        }
    }

    /**
     * Updates stored ProvinceRecord rows from the country resources and never inserts, so a
     * country with no row for its code is skipped. Each outer entry is the id of an inner typed
     * array read by position: 0 code, 2 type, 5 resource id, 7 flag, 8 center. A row is written
     * only when some field changed.
     */
    private void syncResourceIds(Context context, SQLiteDatabase database) {
        try {
            int id;
            String type, center, slug, flag;
            Province linkRecord;
            boolean hasChange;
            TypedArray outerArray, innerArray;
            Resources res = context.getResources();
            outerArray = res.obtainTypedArray(ArrayIds.countries);
            DiplomacyStatus provinceDao = new DiplomacyStatus(database);
            Legend linkDao = new Legend(database);
            for (int i = 0; i < outerArray.length(); i++) {
                id = outerArray.getResourceId(i, 0);
                innerArray = res.obtainTypedArray(id);
                slug = innerArray.getString(0);
                type = innerArray.getString(2);
                flag = innerArray.getString(7);
                center = innerArray.getString(8);
                // id is reused: it held the inner array's resource id and now holds the resource
                // id at index 5.
                id = innerArray.getResourceId(5, 0);
                ProvinceRecord provinceRecord = provinceDao.findByCode(slug);
                if (provinceRecord != null) {
                    hasChange = false;
                    // A resource id of 0 never overwrites the stored one.
                    if (id > 0 && provinceRecord.getResourceId() != id) {
                        provinceRecord.setResourceId(id);
                        hasChange = true;
                    }
                    // The type is only filled in when the stored type is empty; a different
                    // non-empty stored type is kept.
                    if (!provinceRecord.getType().equals(type) && provinceRecord.getType().equals("")) {
                        provinceRecord.setType(type);
                        hasChange = true;
                    }
                    // An empty flag or center in the resource leaves the stored value alone.
                    if (!flag.equals("") && !provinceRecord.getFlag().equals(flag)) {
                        provinceRecord.setFlag(flag);
                        hasChange = true;
                    }
                    if (!center.equals("") && !provinceRecord.getCenter().equals(center)) {
                        provinceRecord.setCenter(center);
                        hasChange = true;
                    }
                    // If the center is still empty, the name of the link coded slug + "01" is
                    // used: code X looks up link X01. Without that link the center stays empty.
                    if (provinceRecord.getCenter().equals("")) {
                        linkRecord = linkDao.findByCode(slug + "01");
                        if (linkRecord != null) {
                            provinceRecord.setCenter(linkRecord.getName());
                            hasChange = true;
                        }
                    }
                    if (hasChange) {
                        provinceDao.update(provinceRecord);
                    }
                }
                innerArray.recycle();
            }
            outerArray.recycle();
        } catch (Exception ignored) {}
    }

    /**
     * Walks the province resources, with the code at index 0 and the title at index 2. It sets a
     * link's resId to the title only while that resId still equals the link's name; a resId that
     * already differs is kept, and missing links are skipped.
     */
    private void syncResourceNames(Context context, SQLiteDatabase database) {
        try {
            int id;
            String title, slug;
            Province linkRecord;
            TypedArray outerArray, innerArray;
            Resources res = context.getResources();
            outerArray = res.obtainTypedArray(ArrayIds.provinces);
            Legend linkDao = new Legend(database);
            for (int i = 0; i < outerArray.length(); i++) {
                id = outerArray.getResourceId(i, 0);
                innerArray = res.obtainTypedArray(id);
                slug = innerArray.getString(0);
                title = innerArray.getString(2);
                linkRecord = linkDao.findByCode(slug);
                if (linkRecord != null && linkRecord.getResId().equals(linkRecord.getName())) {
                    linkRecord.setResId(title);
                    linkDao.update(linkRecord);
                }
                innerArray.recycle();
            }
            outerArray.recycle();
        } catch (Exception ignored) {}
    }

    /**
     * In one transaction, takes every event from the "00","00" query and, using each event's id,
     * runs the StepDao "01" update and one TagDao update: "07" when the status is 1 and "08" for
     * any other status.
     */
    private void refreshMarkers(
        SQLiteDatabase database,
        Polygon eventDao,
        StepDao stepDao,
        TagDao noteDao,
        ProvinceTypes logDao
    ) {
        database.beginTransaction();
        List events = eventDao.query(new String[]{"00", "00"});
        CountryRecord currentEvent;
        for (int i = 0; i < events.size(); i++) {
            currentEvent = (CountryRecord) events.get(i);
            stepDao.updateWhere(new String[]{
                "01", AppMethods.longToString(currentEvent.getId())
            });
            if (currentEvent.getStatus() == 1) {
                noteDao.updateWhere(new String[]{
                    "07", AppMethods.longToString(currentEvent.getId())
                });
            } else {
                noteDao.updateWhere(new String[]{
                    "08", AppMethods.longToString(currentEvent.getId())
                });
            }
        }
        // All the updates commit together once the loop has covered every event.
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    @Override
    public List queryAllRecords(String[] conditionArgs) {
        // Reads through TagDao.query; queryMatches below uses TagDao.queryAll on the same DAO.
        return tagDao.query(conditionArgs);
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public long insertSession(Assignment record) {
        // Id 0 marks an unsaved record, which is inserted and the id returned by insert is passed
        // back. Any other id updates the row in place and returns that id unchanged.
        // insertJournal, insertMatch, insertGame and insertPlayer follow the same rule on their
        // own DAOs.
        if (record.getId() == 0) {
            return tagDao.insert(record);
        }
        tagDao.update(record);
        return record.getId();
    }

    @Override
    public ProvinceRecord getGameByCode(String code) {
        // Finds the country row by code through provinceDao.
        return provinceDao.findByCode(code);
    }

    @Override
    public long insertJournal(Province record) {
        if (record.getId() == 0) {
            return linkDao.insert(record);
        }
        linkDao.update(record);
        return record.getId();
    }

    @Override
    public void updateAssignmentsWhere(String[] conditionArgs) {
        tagDao.updateWhere(conditionArgs);
    }

    @Override
    public long insertMatch(CountryRecord record) {
        if (record.getId() == 0) {
            return eventDao.insert(record);
        }
        eventDao.update(record);
        return record.getId();
    }

    @Override
    public List queryMatches(String[] conditionArgs) {
        return tagDao.queryAll(conditionArgs);
    }

    @Override
    public RegionRecord findRegion(String code) {
        // Reads the VersionDao row stored under the given key, the same store that holds
        // VERSION_DATA_DB.
        return versionDao.findByKey(code);
    }

    @Override
    public void deleteAssignmentsWhere(String[] conditionArgs) {
        tagDao.deleteWhere(conditionArgs);
    }

    @Override
    public List queryHistory(String[] conditionArgs) {
        return linkDao.query(conditionArgs);
    }

    @Override
    public void deleteWhere(String[] conditionArgs) {
        // Goes to hiDao, unlike the other delete methods, which use the record DAOs.
        hiDao.deleteByFilter(conditionArgs);
    }

    @Override
    public List queryFiltered(String[] conditionArgs) {
        return eventDao.query(conditionArgs);
    }

    /**
     * Builds the whole data set in six committed transactions and reports 0, 20, 50, 70, 90, 95
     * and 100 percent. Later passes read back rows written by earlier ones: players need the
     * countries, assignments need links and players, and the center fill-in needs both countries
     * and links. Progress goes to the listener argument, which shadows the field; the field
     * listener only gets onRefresh at the end.
     */
    @Override
    public void populateDatabase(final SplashActivity.LoadingTask.ProgressListener listener) {
        int id;
        String slug, name, center, parentCode, parentJson, childName;
        TypedArray provArr, joinArr, innerArr;
        List gamers;
        BaseRecord record;
        ProvinceRecord province;
        Province link;
        PlayerRecord player;

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String title = context
            .getResources()
            .getString(StringIds.creatingDatabase);
        // Each progress report is a two-element array: the percent as text, then the title.
        listener.onProgress(new String[] {
            AppMethods.intToString(0), title
        });
        Resources res = context.getResources();
        DiplomacyStatus provinceDao = new DiplomacyStatus(database);
        Legend linkDao = new Legend(database);
        Polygon eventDao = new Polygon(database);
        StepDao stepDao = new StepDao(database);
        TagDao noteDao = new TagDao(database);
        new VersionDao(database);
        provArr = res.obtainTypedArray(ArrayIds.countries);
        joinArr = res.obtainTypedArray(ArrayIds.provinces);
        database.beginTransaction();
        // Pass 1 inserts one ProvinceRecord per country resource. It reads positions 0, 1, 2, 5,
        // 7, 8, 9, 10, 11, 12 and 13 of each inner array.
        for (int i = 0; i < provArr.length(); i++) {
            id = provArr.getResourceId(i, 0);
            innerArr = res.obtainTypedArray(id);
            name = innerArr.getString(9);
            // The resource name is kept only when it resolves to a non-empty string.
            if ((!name.equals("") ? AppMethods.getStringByName(context, name) : "").equals("")) {
                name = "";
            }
            // id is reused: from here it holds the integer at index 1 rather than a resource id.
            id = innerArr.getInt(1, 0);
            center = innerArr.getString(8);
            parentCode = innerArr.getString(11);
            parentJson = innerArr.getString(12);
            childName = innerArr.getString(13);
            province = new ProvinceRecord(
                0,
                innerArr.getString(0),
                id,
                name,
                0,
                innerArr.getResourceId(5, 0),
                "<@$%*%$@>" + innerArr.getString(0),
                "",
                innerArr.getString(2),
                innerArr.getString(0).replace("L_", ""),
                innerArr.getString(7),
                center,
                innerArr.getInt(10, 0),
                null,
                parentJson,
                childName,
                "",
                null,
                null,
                "",
                parentCode,
                0,
                0
            );
            provinceDao.insert(province);
            innerArr.recycle();
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        listener.onProgress(
            new String[] {
                AppMethods.intToString(20),
                title
            }
        );
        database.beginTransaction();
        // Pass 2 inserts one link per province resource whose owning country code, at index 4, was
        // inserted in pass 1; other provinces are skipped. The index 3 text is converted to an
        // int, index 15 is read as an int, and index 2 is also resolved as a string resource name.
        for (int i = 0; i < joinArr.length(); i++) {
            id = joinArr.getResourceId(i, 0);
            innerArr = res.obtainTypedArray(id);
            record = provinceDao.findByCode(innerArr.getString(4));
            if (record != null) {
                linkDao.insert(
                    new Province(
                        0,
                        innerArr.getString(0),
                        record.getId(),
                        AppMethods.stringToInt(innerArr.getString(3)),
                        innerArr.getString(2),
                        innerArr.getInt(15, 0),
                        "",
                        AppMethods.getStringByName(context, innerArr.getString(2)),
                        "",
                        innerArr.getInt(1, 0),
                        0,
                        "",
                        "",
                        "",
                        null,
                        null
                    )
                );
            }
            innerArr.recycle();
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        listener.onProgress(new String[] {
            AppMethods.intToString(50), title
        });
        database.beginTransaction();
        // Pass 3 inserts a single match named by the default-name string and stamped with the
        // current time. Its id ties the players below to it.
        long matchId = eventDao.insert(
            new CountryRecord(
                0,
                res.getString(StringIds.defaultName),
                1,
                DateFormats.getCurrentTimeMillis(),
                1,
                0,
                0,
                0,
                0
            )
        );
        database.setTransactionSuccessful();
        database.endTransaction();
        database.beginTransaction();
        // Pass 4 inserts one PlayerRecord per country, all in the new match, so N country entries
        // yield N players.
        for (int i = 0; i < provArr.length(); i++) {
            id = provArr.getResourceId(i, 0);
            innerArr = res.obtainTypedArray(id);
            // Relies on the first pass having inserted every slug. record is not checked for null
            // here.
            record = provinceDao.findByCode(innerArr.getString(0));
            stepDao.insert(
                new PlayerRecord(
                    0,
                    matchId,
                    record.getId(),
                    "",
                    "",
                    "",
                    0,
                    0,
                    "",
                    0,
                    0,
                    ""
                )
            );
            innerArr.recycle();
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        listener.onProgress(new String[] {
            AppMethods.intToString(70), title
        });
        database.beginTransaction();
        // Pass 5 finds, for each province, the owning country's players in this match through the
        // "00","04" query with the match id and country id. It inserts an Assignment only when
        // exactly one player comes back. Zero or several players, or an unknown country, add
        // nothing.
        for (int i = 0; i < joinArr.length(); i++) {
            id = joinArr.getResourceId(i, 0);
            innerArr = res.obtainTypedArray(id);
            record = linkDao.findByCode(innerArr.getString(0));
            province = provinceDao.findByCode(innerArr.getString(4));
            if (province != null) {
                gamers = stepDao.query(
                    new String[] {
                        "00",
                        "04",
                        AppMethods.longToString(matchId),
                        AppMethods.longToString(province.getId())
                    }
                );
            } else {
                gamers = null;
            }
            if (gamers != null && gamers.size() == 1) {
                player = (PlayerRecord) gamers.get(0);
                // The player id fills two positions of the Assignment and the link id fills the
                // third.
                noteDao.insert(
                    new Assignment(
                        0,
                        player.getId(),
                        record.getId(),
                        player.getId(),
                        "",
                        ""
                    )
                );
            }
            innerArr.recycle();
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        listener.onProgress(new String[] {
            AppMethods.intToString(90), title
        });
        database.beginTransaction();
        // Pass 6 gives a country with an empty center or parentJson the name of its link coded
        // slug + "01", for each empty field. Filled fields are kept, and without that link nothing
        // changes.
        for (int i = 0; i < provArr.length(); i++) {
            id = provArr.getResourceId(i, 0);
            innerArr = res.obtainTypedArray(id);
            slug = innerArr.getString(0);
            province = provinceDao.findByCode(slug);
            if (
                province != null &&
                    (
                        province.getCenter().equals("") ||
                            province
                                .getParentJson()
                                .equals("")
                    )
            ) {
                link = linkDao.findByCode(slug + "01");
                if (link != null) {
                    if (province.getCenter().equals("")) {
                        province.setCenter(
                            link.getName()
                        );
                    }
                    if (province.getParentJson().equals("")) {
                        province.setParentJson(
                            link.getName()
                        );
                    }
                    provinceDao.update(province);
                }
            }
            innerArr.recycle();
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        provArr.recycle();
        joinArr.recycle();
        listener.onProgress(new String[] {
            AppMethods.intToString(95), title
        });
        // updateVersion reruns both resource syncs, outside the passes' transactions, before it
        // stores the version.
        updateVersion(database);
        listener.onProgress(new String[] {
            AppMethods.intToString(100), title
        });
        // A null field listener just means no refresh notice is sent.
        if (this.listener != null) {
            this.listener.onRefresh();
        }
    }

    @Override
    public List queryRows(String[] conditionArgs) {
        // Reads PlayerRecord rows through StepDao.query.
        return stepDao.query(conditionArgs);
    }

    @Override
    public Bitmap loadThumbnail(long imageId, int maxWidth, int maxHeight, boolean crop) {
        // Delegates to provinceDao, which sizes the bitmap to the given bounds according to crop.
        return provinceDao.loadBitmap(imageId, maxWidth, maxHeight, crop);
    }

    @Override
    public RoundHolder queryRoundStats(String[] conditionArgs) {
        // Built by hiDao from the given condition arguments.
        return hiDao.queryRoundStats(conditionArgs);
    }

    @Override
    public long insertGame(ProvinceRecord record) {
        if (record.getId() == 0) {
            return provinceDao.insert(record);
        }
        provinceDao.update(record);
        return record.getId();
    }

    @Override
    public CountryRecord findMatchById(long id) {
        return eventDao.findById(id);
    }

    @Override
    public void deleteMatch(CountryRecord record) {
        eventDao.delete(record);
    }

    /**
     * Brings an older stored data version up to 13. storedVersion holds the stored version and gates
     * the steps meant only for versions up to 0.
     */
    @Override
    public void upgradeDatabase(final SplashActivity.LoadingTask.ProgressListener listener) {
        int storedVersion;
        boolean hasChange;
        int id;
        int resourceId;
        int category;
        int value;
        String slug, type, tag, name, center, flag, parentCode, parentJson, childName;
        TypedArray provArr, joinArr, innerArr;

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        RegionRecord record = versionDao.findByKey("VERSION_DATA_DB");
        // Nothing to upgrade when no version is stored or it is already current.
        if (record == null || record.getValue().equals(AppMethods.intToString(13))) {
            // The field listener still hears onDataChanged on this early return.
            if (this.listener != null) {
                this.listener.onDataChanged();
            }
            return;
        }

        // Converted with AppMethods.stringToInt and compared against 0 to gate the steps below.
        storedVersion = AppMethods.stringToInt(record.getValue());

        String title = context
            .getResources()
            .getString(StringIds.updatingDatabase);
        listener.onProgress(new String[] {
            AppMethods.intToString(0), title
        });
        Resources res = context.getResources();
        provArr = res.obtainTypedArray(ArrayIds.countries);
        joinArr = res.obtainTypedArray(ArrayIds.provinces);
        database.beginTransaction();
        // Pass 1 looks at the stored rows that match this resource's tag under the "00","06"
        // query. If exactly one matches and no row has this resource's code, that row's tag gets
        // an "X" prefix, so tag AB becomes XAB. This leaves the plain tag free for the row that
        // pass 2 inserts for this code. Zero or several matches change nothing.
        for (int i = 0; i < provArr.length(); i++) {
            id = provArr.getResourceId(i, 0);
            innerArr = res.obtainTypedArray(id);
            slug = innerArr.getString(0);
            tag = slug.replace("L_", "");
            String[] arguments = new String[] {
                "00",
                "06",
                tag
            };
            List provinces = provinceDao.query(arguments);
            ProvinceRecord provinceRecord;
            if (provinces.size() == 1) {
                provinceRecord = (ProvinceRecord) provinces.get(0);
            } else {
                provinceRecord = null;
            }
            if (provinceDao.findByCode(slug) == null && provinceRecord != null) {
                provinceRecord.setTag("X" + tag);
                provinceDao.update(provinceRecord);
            }
            innerArr.recycle();
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        listener.onProgress(
            new String[] {
                AppMethods.intToString(20),
                title
            }
        );
        database.beginTransaction();
        // Pass 2 inserts countries that are missing by code, built as in populateDatabase.
        // Existing rows are synced field by field and written once if anything differs. Unlike
        // syncResourceIds, the resource values here overwrite stored ones even when they are
        // empty.
        for (int i = 0; i < provArr.length(); i++) {
            id = provArr.getResourceId(i, 0);
            innerArr = res.obtainTypedArray(id);
            name = innerArr.getString(9);
            if ((!name.equals("") ? AppMethods.getStringByName(context, name) : "").equals("")) {
                name = "";
            }
            slug = innerArr.getString(0);
            id = innerArr.getInt(1, 0);
            resourceId = innerArr.getResourceId(5, 0);
            type = innerArr.getString(2);
            tag = slug.replace("L_", "");
            center = innerArr.getString(8);
            flag = innerArr.getString(7);
            category = innerArr.getInt(10, 0);
            parentCode = innerArr.getString(11);
            parentJson = innerArr.getString(12);
            childName = innerArr.getString(13);
            ProvinceRecord provinceRecord = provinceDao.findByCode(slug);
            if (provinceRecord == null) {
                provinceDao.insert(
                    new ProvinceRecord(
                        0,
                        slug,
                        id,
                        name,
                        0,
                        resourceId,
                        "<@$%*%$@>" + innerArr.getString(0),
                        "",
                        type,
                        tag,
                        flag,
                        center,
                        category,
                        null,
                        parentJson,
                        childName,
                        "",
                        null,
                        null,
                        "",
                        parentCode,
                        0,
                        0
                    )
                );
            } else {
                hasChange = false;
                if (
                    provinceRecord.getResourceId() != resourceId
                ) {
                    provinceRecord.setResourceId(resourceId);
                    hasChange = true;
                }
                if (provinceRecord.getCategory() != category) {
                    provinceRecord.setCategory(category);
                    hasChange = true;
                }
                if (
                    !provinceRecord.getFlag().equals(flag)
                ) {
                    provinceRecord.setFlag(flag);
                    hasChange = true;
                }
                if (!provinceRecord.getCenter().equals(center)) {
                    provinceRecord.setCenter(center);
                    hasChange = true;
                }
                if (
                    !provinceRecord.getResourceName().equals(name)
                ) {
                    provinceRecord.setResourceName(name);
                    hasChange = true;
                }
                if (
                    !provinceRecord.getParentCode().equals(parentCode)
                ) {
                    provinceRecord.setParentCode(parentCode);
                    hasChange = true;
                }
                if (!provinceRecord.getParentJson().equals(parentJson)) {
                    provinceRecord.setParentJson(parentJson);
                    hasChange = true;
                }
                if (!provinceRecord.getChildName().equals(childName)) {
                    provinceRecord.setChildName(childName);
                    hasChange = true;
                }
                if (hasChange) {
                    provinceDao.update(provinceRecord);
                }
            }
            innerArr.recycle();
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        // Only for a stored version of 0 or less: each "#"-separated code goes through
        // deleteByKey, which drops that link and its matched TagDao rows.
        if (storedVersion <= 0) {
            String hidden = "";
            String[] codes = hidden.split("#");
            if (codes.length > 0) {
                for (int i = 0; i < codes.length; i++) {
                    slug = codes[i];
                    deleteByKey(linkDao, tagDao, slug);
                }
            }
        }
        // Same gate: each "#"-separated entry of the form code%alias renames the link with that
        // code to the alias. Entries that do not split into exactly two parts on "%", and codes
        // with no link, are skipped.
        if (storedVersion <= 0) {
            String hidden = "";
            String[] entries = hidden.split("#");
            if (entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    String[] parts = entries[i].split("%");
                    if (parts.length == 2) {
                        slug = parts[0];
                        String alias = parts[1];
                        Province provinceLink = linkDao.findByCode(slug);
                        if (provinceLink != null) {
                            provinceLink.setName(alias);
                            linkDao.update(provinceLink);
                        }
                    }
                }
            }
        }
        // Pass 3 inserts the link for a province whose link is missing and whose resource names
        // another code at index 13. The new row is read back by code to get its id, and if the
        // other code's link exists, TagDao's "05" update runs with the new id and the other link's
        // id.
        database.beginTransaction();
        for (int i = 0; i < joinArr.length(); i++) {
            id = joinArr.getResourceId(i, 0);
            innerArr = res.obtainTypedArray(id);
            slug = innerArr.getString(0);
            Province linkA = linkDao.findByCode(slug);
            String otherCode = innerArr.getString(13);
            if (linkA == null && otherCode.length() > 0) {
                ProvinceRecord provinceRecord = provinceDao.findByCode(innerArr.getString(4));
                if (provinceRecord != null) {
                    linkDao.insert(
                        new Province(
                            0,
                            slug,
                            provinceRecord.getId(),
                            AppMethods.stringToInt(innerArr.getString(3)),
                            innerArr.getString(2),
                            innerArr.getInt(15, 0),
                            "",
                            "",
                            "",
                            0,
                            0,
                            "",
                            "",
                            "",
                            null,
                            null
                        )
                    );
                    Province provinceA = linkDao.findByCode(slug);
                    if (provinceA != null) {
                        Province provinceB = linkDao.findByCode(otherCode);
                        if (provinceB != null) {
                            tagDao.updateWhere(
                                new String[] {
                                    "05",
                                    AppMethods.longToString(provinceA.getId()),
                                    AppMethods.longToString(provinceB.getId())
                                }
                            );
                        }
                    }
                }
            }
            innerArr.recycle();
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        // Pass 4 repeats pass 3 using the code at index 14. Links inserted by pass 3 now exist, so
        // a province is handled here only if pass 3 passed it over.
        database.beginTransaction();
        for (int i = 0; i < joinArr.length(); i++) {
            id = joinArr.getResourceId(i, 0);
            innerArr = res.obtainTypedArray(id);
            slug = innerArr.getString(0);
            Province linkA = linkDao.findByCode(slug);
            String otherCode = innerArr.getString(14);
            if (linkA == null && otherCode.length() > 0) {
                ProvinceRecord provinceRecord = provinceDao.findByCode(innerArr.getString(4));
                if (provinceRecord != null) {
                    linkDao.insert(
                        new Province(
                            0,
                            slug,
                            provinceRecord.getId(),
                            AppMethods.stringToInt(innerArr.getString(3)),
                            innerArr.getString(2),
                            innerArr.getInt(15, 0),
                            "",
                            "",
                            "",
                            0,
                            0,
                            "",
                            "",
                            "",
                            null,
                            null
                        )
                    );
                    Province provinceA = linkDao.findByCode(slug);
                    if (provinceA != null) {
                        Province provinceB = linkDao.findByCode(otherCode);
                        if (provinceB != null) {
                            tagDao.updateWhere(
                                new String[] {
                                    "05",
                                    AppMethods.longToString(provinceA.getId()),
                                    AppMethods.longToString(provinceB.getId())
                                }
                            );
                        }
                    }
                }
            }
            innerArr.recycle();
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        // Inserts any link still missing. For an existing link, province id, population and name
        // are synced from the resource.
        database.beginTransaction();
        for (int i = 0; i < joinArr.length(); i++) {
            id = joinArr.getResourceId(i, 0);
            innerArr = res.obtainTypedArray(id);
            slug = innerArr.getString(0);
            Province linkA = linkDao.findByCode(slug);
            value = innerArr.getInt(15, 0);
            type = innerArr.getString(2);
            ProvinceRecord provinceRecord = provinceDao.findByCode(innerArr.getString(4));
            if (linkA == null) {
                if (provinceRecord != null) {
                    linkDao.insert(
                        new Province(
                            0,
                            slug,
                            provinceRecord.getId(),
                            AppMethods.stringToInt(innerArr.getString(3)),
                            type,
                            value,
                            "",
                            "",
                            "",
                            0,
                            0,
                            "",
                            "",
                            "",
                            null,
                            null
                        )
                    );
                }
            } else {
                // Each changed field triggers its own update call, so one link can be written up
                // to three times in this pass.
                if (linkA.getPopulation() != value) {
                    linkA.setPopulation(value);
                    linkDao.update(linkA);
                }
                // When the owning country differs, the link is saved first, then TagDao's "06"
                // update runs with the new country id and the link id.
                if (provinceRecord != null && linkA.getCountryId() != provinceRecord.getId()) {
                    linkA.setCountryId(provinceRecord.getId());
                    linkDao.update(linkA);
                    tagDao.updateWhere(
                        new String[] {
                            "06",
                            AppMethods.longToString(provinceRecord.getId()),
                            AppMethods.longToString(linkA.getId())
                        }
                    );
                }
                // The resId is compared with index 2 of the same provinces entry that
                // syncResourceNames reads later as the title. That later step only changes resId
                // when it still equals the link's name.
                if (!linkA.getResId().equals(type)) {
                    linkA.setResId(type);
                    linkDao.update(linkA);
                }
            }
            innerArr.recycle();
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        // refreshMarkers opens its own transaction after all the link changes have been committed.
        refreshMarkers(database, eventDao, stepDao, tagDao, logDao);
        if (storedVersion <= 0) {
            // Under the same gate, deleteByKey runs once more with an empty code.
            deleteByKey(linkDao, tagDao, "");
        }
        provArr.recycle();
        joinArr.recycle();
        listener.onProgress(new String[] {
            AppMethods.intToString(95), title
        });
        // Stores "13", so the next call takes the early return.
        updateVersion(database);
        listener.onProgress(new String[] {
            AppMethods.intToString(100), title
        });
        // The field listener hears onDataChanged here too, as on the early-return path.
        if (this.listener != null) {
            this.listener.onDataChanged();
        }
    }

    @Override
    public void applyUpdate(String[] conditionArgs) {
        // Goes to hiDao.insertHi, so this inserts rows rather than updating them.
        hiDao.insertHi(conditionArgs);
    }

    @Override
    public Province findJournalByName(String name) {
        // The lookup is by code through findByCode, the same call other methods use with link
        // codes.
        return linkDao.findByCode(name);
    }

    @Override
    public List queryJournals(String[] conditionArgs) {
        // Queries the country rows held by provinceDao.
        return provinceDao.query(conditionArgs);
    }

    @Override
    public long insertPlayer(PlayerRecord record) {
        if (record.getId() == 0) {
            return stepDao.insert(record);
        }
        stepDao.update(record);
        return record.getId();
    }

    @Override
    public void deletePlayer(PlayerRecord record) {
        stepDao.delete(record);
    }

    @Override
    public void removeRows(String[] conditionArgs) {
        // Deletes CountryRecord match rows through eventDao.
        eventDao.deleteWhere(conditionArgs);
    }

    @Override
    public List queryPlayers(String[] conditionArgs) {
        // Reads through hiDao.queryDetails, not through the StepDao that stores PlayerRecord rows.
        return hiDao.queryDetails(conditionArgs);
    }

    @Override
    public void deletePlayersWhere(String[] conditionArgs) {
        stepDao.deleteWhere(conditionArgs);
    }

    @Override
    public CountryRecord findMatchByName(String code) {
        return eventDao.findByName(code);
    }

    @Override
    public ProvinceRecord findGameById(long id) {
        return provinceDao.findById(id);
    }

    @Override
    public void deleteGame(ProvinceRecord record) {
        provinceDao.delete(record);
    }

    @Override
    public void addPlayersWhere(String[] conditionArgs) {
        // Runs StepDao.updateWhere, so this updates existing rows rather than inserting.
        stepDao.updateWhere(conditionArgs);
    }
}
