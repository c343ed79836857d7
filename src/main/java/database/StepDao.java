package database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO of table mc (PlayerRecord: a country on a page). The country's fields are read with the row.
 */
public class StepDao {
    private static final String COLUMNS = "select mc._id, mc.ma_id, mc.co_id, co.co_code, co.co_name,"
        + " co.co_description, co.co_type, co.co_res_id, co.co_flag, co.co_category, co.co_status, co.co_tag"
        + " from mc join co on co._id = mc.co_id";
    // Pages of status 1 that no country names as its own page.
    private static final String STALE_PAGES = "select _id from ma where ma_status = 1"
        + " and _id not in (select ma_id from co where ma_id > 0)";
    private SQLiteDatabase database;

    public StepDao(SQLiteDatabase database) {
        this.database = database;
    }

    private ContentValues values(PlayerRecord r) {
        ContentValues cv = new ContentValues();
        cv.put("ma_id", r.getParentId());
        cv.put("co_id", r.getProvinceId());
        return cv;
    }

    private static String text(Cursor c, int i) {
        return c.isNull(i) ? "" : c.getString(i);
    }

    public long insert(PlayerRecord r) {
        return database.insertOrThrow("mc", null, values(r));
    }

    public void update(PlayerRecord r) {
        database.update("mc", values(r), "_id = ?", new String[] {String.valueOf(r.getId())});
    }

    public void delete(PlayerRecord r) {
        database.delete("mc", "_id = ?", new String[] {String.valueOf(r.getId())});
    }

    /**
     * params[1]: "01" by id, "02" a page's players, "04" the player of page params[2] and country
     * params[3].
     */
    public List query(String[] params) {
        String where = "";
        String[] args = null;
        if (params[1].equals("01")) {
            where = " where mc._id = ?";
            args = new String[] {params[2]};
        } else if (params[1].equals("02")) {
            where = " where mc.ma_id = ?";
            args = new String[] {params[2]};
        } else if (params[1].equals("04")) {
            where = " where mc.ma_id = ? and mc.co_id = ?";
            args = new String[] {params[2], params[3]};
        }
        List<PlayerRecord> list = new ArrayList<PlayerRecord>();
        Cursor c = database.rawQuery(COLUMNS + where + " order by mc._id", args);
        try {
            while (c.moveToNext()) {
                list.add(new PlayerRecord(c.getLong(0), c.getLong(1), c.getLong(2), text(c, 3), text(c, 4),
                    text(c, 5), c.getInt(6), c.getInt(7), text(c, 8), c.getInt(9), c.getInt(10), text(c, 11)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * "01" page: a player for each country not yet on the page (pages of kind 3 choose theirs);
     * "02" source, copy: the source page's players on the copy.
     */
    public void updateWhere(String[] params) {
        if (params[0].equals("01")) {
            database.execSQL("insert into mc (ma_id, co_id) select ma._id, co._id from ma, co"
                + " where ma._id = ? and ma.ma_type <> 3"
                + " and co._id not in (select co_id from mc where ma_id = ma._id) order by co._id",
                new String[] {params[1]});
        } else if (params[0].equals("02")) {
            database.execSQL("insert into mc (ma_id, co_id) select ?, co_id from mc where ma_id = ? order by _id",
                new String[] {params[2], params[1]});
        }
    }

    /**
     * "01" page: its players; "02" country: its players on every page; "023": the players of stale
     * status-1 pages.
     */
    public void deleteWhere(String[] params) {
        if (params[0].equals("01")) {
            database.execSQL("delete from mc where ma_id = ?", new String[] {params[1]});
        } else if (params[0].equals("02")) {
            database.execSQL("delete from mc where co_id = ?", new String[] {params[1]});
        } else if (params[0].equals("023")) {
            database.execSQL("delete from mc where ma_id in (" + STALE_PAGES + ")");
        }
    }
}
