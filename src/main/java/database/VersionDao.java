/*
 * Maps RegionRecord objects to rows of the kv table and back, on the database handed to the
 * constructor. Rows are looked up and updated by kv_key. The _id column is only read, never
 * written.
 */
package database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * DAO of the key/value table kv (RegionRecord).
 */
public class VersionDao {
    private SQLiteDatabase database;

    public VersionDao(SQLiteDatabase database) {
        this.database = database;
    }

    private ContentValues values(RegionRecord r) {
        ContentValues cv = new ContentValues();
        cv.put("kv_key", r.getKey());
        cv.put("kv_created", r.getCreateTime());
        cv.put("kv_updated", r.getUpdateTime());
        cv.put("kv_value", r.getValue());
        return cv;
    }

    public RegionRecord findByKey(String key) {
        Cursor c = database.rawQuery("select _id, kv_key, kv_created, kv_updated, kv_value from kv where kv_key = ?",
            new String[] {key});
        try {
            if (c.moveToFirst()) {
                // Column indexes follow the select list: 0 is _id, 1 the key, 2 and 3 the created
                // and updated times, 4 the value.
                RegionRecord r = new RegionRecord(c.getString(1), c.getLong(2), c.getLong(3),
                    c.isNull(4) ? "" : c.getString(4));
                r.setId(c.getLong(0));
                return r;
            }
        } finally {
            // The finally block closes the cursor whether a row was found, no row matched, or
            // reading threw.
            c.close();
        }
        return null;
    }

    public long insert(RegionRecord r) {
        // insertOrThrow throws SQLException on failure instead of returning -1; on success the
        // result is the new row id.
        return database.insertOrThrow("kv", null, values(r));
    }

    public void update(RegionRecord r) {
        // Every row with this key gets the record's values; if no row has the key, nothing changes
        // and no row is added.
        database.update("kv", values(r), "kv_key = ?", new String[] {r.getKey()});
    }
}
