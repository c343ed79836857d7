/*
 * Maps Province objects to and from rows of table pr through a shared COLUMNS select and one
 * cursor-reading loop. values omits _id, so inserts get ids made by the database, and update and
 * delete pick the row by the object's id. The name read back may be a fallback, so saving a
 * Province that was read writes that resolved text into pr_name.
 */
package database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO of table pr (Province). A province never renamed reads its local name as its name.
 */
public class Legend {
    /**
     * The name column resolves to pr_name, else pr_local_name, else pr_res, with empty strings
     * skipped like NULL. For example, pr_name '', local 'Alpha' and res 'r1' read as 'Alpha'.
     */
    private static final String COLUMNS = "select _id, pr_code, co_id, pr_type, pr_res, pr_population,"
        + " coalesce(nullif(pr_name, ''), nullif(pr_local_name, ''), pr_res), pr_local_name, pr_description,"
        + " pr_level, pr_status, pr_image_path, pr_label, pr_alt_name from pr";
    private SQLiteDatabase database;

    public Legend(SQLiteDatabase database) {
        this.database = database;
    }

    private ContentValues values(Province r) {
        ContentValues cv = new ContentValues();
        cv.put("pr_code", r.getCode());
        cv.put("co_id", r.getCountryId());
        cv.put("pr_type", r.getTypeId());
        cv.put("pr_res", r.getResId());
        cv.put("pr_population", r.getPopulation());
        cv.put("pr_name", r.getName());
        cv.put("pr_local_name", r.getLocalName());
        cv.put("pr_description", r.getDescription());
        cv.put("pr_level", r.getLevel());
        cv.put("pr_status", r.getStatus());
        cv.put("pr_image_path", r.getImagePath());
        cv.put("pr_label", r.getLabel());
        cv.put("pr_alt_name", r.getAlternateName());
        return cv;
    }

    private static String text(Cursor c, int i) {
        return c.isNull(i) ? "" : c.getString(i);
    }

    private List<Province> read(String sql, String[] args) {
        List<Province> list = new ArrayList<Province>();
        Cursor c = database.rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                // Cursor indexes follow COLUMNS. NULL text becomes an empty string, and the last
                // two constructor arguments have no column and get null.
                list.add(new Province(c.getLong(0), text(c, 1), c.getLong(2), c.getInt(3), text(c, 4),
                    c.getInt(5), text(c, 6), text(c, 7), text(c, 8), c.getInt(9), c.getInt(10),
                    text(c, 11), text(c, 12), text(c, 13), null, null));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public long insert(Province r) {
        // Returns the new row id and throws SQLException when the insert fails.
        return database.insertOrThrow("pr", null, values(r));
    }

    public void update(Province r) {
        database.update("pr", values(r), "_id = ?", new String[] {String.valueOf(r.getId())});
    }

    public void delete(Province r) {
        database.delete("pr", "_id = ?", new String[] {String.valueOf(r.getId())});
    }

    public Province findByCode(String code) {
        // The oldest row wins when codes repeat.
        List<Province> list = read(COLUMNS + " where pr_code = ? order by _id", new String[] {code});
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * params[0]: "00" in id order, "06" in code order. params[1]: "01" by id, anything else all.
     */
    public List query(String[] params) {
        String where = "";
        String[] args = null;
        // A third element is required only with "01". Any other filter code reads all rows.
        if (params[1].equals("01")) {
            where = " where _id = ?";
            args = new String[] {params[2]};
        }
        String order = params[0].equals("06") ? " order by pr_code, _id" : " order by _id";
        return read(COLUMNS + where + order, args);
    }
}
