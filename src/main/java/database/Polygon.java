/*
 * Reads and writes page rows of table ma as CountryRecord objects. Every write builds its values
 * with values(). Every read runs COLUMNS plus a where/order tail through read(), which turns each
 * row into a record by column position. query and deleteWhere pick their filter from string codes
 * in params.
 */
package database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO of table ma (CountryRecord, the pages).
 */
public class Polygon {
    /**
     * read() takes columns by position, 0 for _id up to 8 for ma_number, so any change to this
     * list must be matched there.
     */
    private static final String COLUMNS = "select _id, ma_name, ma_type, ma_dti, ma_position, ma_parent_id,"
        + " ma_round, ma_status, ma_number from ma";
    private SQLiteDatabase database;

    public Polygon(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Leaves out _id, so SQLite assigns it on insert and update never changes it.
     */
    private ContentValues values(CountryRecord r) {
        ContentValues cv = new ContentValues();
        cv.put("ma_name", r.getName());
        cv.put("ma_type", r.getType());
        cv.put("ma_dti", r.getTimestamp());
        cv.put("ma_position", r.getPosition());
        cv.put("ma_parent_id", r.getParentId());
        cv.put("ma_round", r.getCurrentRound());
        cv.put("ma_status", r.getStatus());
        cv.put("ma_number", r.getNumber());
        return cv;
    }

    private List<CountryRecord> read(String sql, String[] args) {
        List<CountryRecord> list = new ArrayList<CountryRecord>();
        Cursor c = database.rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                list.add(new CountryRecord(c.getLong(0), c.getString(1), c.getInt(2), c.getLong(3),
                    c.getLong(4), c.getLong(5), c.getInt(6), c.getInt(7), c.getInt(8)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public long insert(CountryRecord r) {
        // insertOrThrow throws SQLException rather than returning -1, for example when ma_name is
        // null against its NOT NULL column.
        return database.insertOrThrow("ma", null, values(r));
    }

    public void update(CountryRecord r) {
        database.update("ma", values(r), "_id = ?", new String[] {String.valueOf(r.getId())});
    }

    public void delete(CountryRecord r) {
        database.delete("ma", "_id = ?", new String[] {String.valueOf(r.getId())});
    }

    public CountryRecord findById(long id) {
        List<CountryRecord> list = read(COLUMNS + " where _id = ?", new String[] {String.valueOf(id)});
        return list.size() > 0 ? list.get(0) : null;
    }

    public CountryRecord findByName(String name) {
        // ma_name is not unique, so among several matches the one with the lowest _id wins.
        List<CountryRecord> list = read(COLUMNS + " where ma_name = ? order by _id", new String[] {name});
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * params[0]: "00" in position order, "06" last position first. params[1]: "00" all, "01" by id,
     * "04" by name (any case) and status, "05" by id and status, "06" by status.
     */
    public List query(String[] params) {
        String where = "";
        String[] args = null;
        // Example: {"06","06","1"} gives where ma_status = ? with args {"1"}, ordered by
        // ma_position desc, _id desc. Any other params[1], "00" included, adds no filter and
        // passes null args.
        if (params[1].equals("01")) {
            where = " where _id = ?";
            args = new String[] {params[2]};
        } else if (params[1].equals("04")) {
            where = " where ma_name like ? and ma_status = ?";
            // params[2] is used as a LIKE pattern, so % and _ in it act as wildcards and ASCII
            // case is ignored.
            args = new String[] {params[2], params[3]};
        } else if (params[1].equals("05")) {
            where = " where _id = ? and ma_status = ?";
            args = new String[] {params[2], params[3]};
        } else if (params[1].equals("06")) {
            where = " where ma_status = ?";
            args = new String[] {params[2]};
        }
        String order = params[0].equals("06") ? " order by ma_position desc, _id desc" : " order by ma_position, _id";
        return read(COLUMNS + where + order, args);
    }

    /**
     * "01": the status-1 pages that no country names as its own page.
     */
    public void deleteWhere(String[] params) {
        if (params[0].equals("01")) {
            // The ma_id > 0 filter keeps co rows left at the default 0 out of the set; codes other
            // than "01" delete nothing.
            database.execSQL("delete from ma where ma_status = 1 and _id not in (select ma_id from co where ma_id > 0)");
        }
    }
}
