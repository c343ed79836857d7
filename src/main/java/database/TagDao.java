package database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO of table pc (Assignment: which player holds a province on a page; pc_value keeps the player
 * it was given first, which a reset brings back).
 */
public class TagDao {
    private static final String COLUMNS = "select pc._id, pc.mc_id, pc.pr_id, pc.pc_value, pr.pr_code, co.co_code"
        + " from pc join mc on mc._id = pc.mc_id join pr on pr._id = pc.pr_id join co on co._id = mc.co_id";
    private static final String PAGE_PLAYERS = "select _id from mc where ma_id = ?";
    private static final String STALE_PAGES = "select _id from ma where ma_status = 1"
        + " and _id not in (select ma_id from co where ma_id > 0)";
    // A pc for each province whose country has a player on the page and that the page lacks.
    private static final String FILL_PAGE = "insert into pc (mc_id, pr_id, pc_value)"
        + " select mc._id, pr._id, mc._id from pr join mc on mc.co_id = pr.co_id where mc.ma_id = ?"
        + " and pr._id not in (select pc.pr_id from pc join mc as m2 on m2._id = pc.mc_id where m2.ma_id = ?)"
        + " order by pr._id";
    private SQLiteDatabase database;

    public TagDao(SQLiteDatabase database) {
        this.database = database;
    }

    private ContentValues values(Assignment r) {
        ContentValues cv = new ContentValues();
        cv.put("mc_id", r.getPlayerId());
        cv.put("pr_id", r.getProvinceId());
        cv.put("pc_value", r.getValue());
        return cv;
    }

    public long insert(Assignment r) {
        return database.insertOrThrow("pc", null, values(r));
    }

    public void update(Assignment r) {
        database.update("pc", values(r), "_id = ?", new String[] {String.valueOf(r.getId())});
    }

    /**
     * params[0]: "00" in id order, "05" in province code order. params[1]: "05" province params[2]
     * on page params[3], "07" a page's, "08" those of page params[2] held by country params[3].
     */
    public List queryAll(String[] params) {
        String where = "";
        String[] args = null;
        if (params[1].equals("05")) {
            where = " where pc.pr_id = ? and mc.ma_id = ?";
            args = new String[] {params[2], params[3]};
        } else if (params[1].equals("07")) {
            where = " where mc.ma_id = ?";
            args = new String[] {params[2]};
        } else if (params[1].equals("08")) {
            where = " where mc.ma_id = ? and mc.co_id = ?";
            args = new String[] {params[2], params[3]};
        }
        String order = params[0].equals("05") ? " order by pr.pr_code, pc._id" : " order by pc._id";
        List<Assignment> list = new ArrayList<Assignment>();
        Cursor c = database.rawQuery(COLUMNS + where + order, args);
        try {
            while (c.moveToNext()) {
                list.add(new Assignment(c.getLong(0), c.getLong(1), c.getLong(2), c.getLong(3),
                    c.getString(4), c.getString(5)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * "1021" page: one RecordItem per province of the page: code = province code, name = the code
     * of the country holding it, label = the code of the country that held it first, count = the
     * number of provinces the holder holds there, key = the pc id.
     */
    public List query(String[] params) {
        List<RecordItem> list = new ArrayList<RecordItem>();
        if (!params[0].equals("1021")) {
            return list;
        }
        Cursor c = database.rawQuery("select pc._id, pr.pr_code, co.co_code, cv.co_code,"
            + " (select count(*) from pc as held where held.mc_id = pc.mc_id) from pc"
            + " join pr on pr._id = pc.pr_id join mc on mc._id = pc.mc_id join co on co._id = mc.co_id"
            + " left join mc as mv on mv._id = pc.pc_value left join co as cv on cv._id = mv.co_id"
            + " where mc.ma_id = ? order by pr.pr_code", new String[] {params[1]});
        try {
            while (c.moveToNext()) {
                RecordItem item = new RecordItem();
                item.setId(c.getLong(0));
                item.setKey(c.getLong(0));
                item.setCode(c.getString(1));
                item.setName(c.getString(2));
                item.setLabel(c.isNull(3) ? "" : c.getString(3));
                item.setCount(c.getInt(4));
                list.add(item);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * "01" page (and "07"/"08", by page status): fill the page's missing provinces; "02" page,
     * player: every province of the page to that player, also as its first holder; "03" page,
     * player: fill the page, provinces of countries not on it going to that player; "04" page:
     * back to the first holders; "05" new province, old province: the new one gets the old one's
     * holders; "06" country, province: the province goes to that country's player on each page;
     * "09" source, copy: the source page's holders on the copy; "10" country: provinces held by its
     * players back to their first holders; "11" player, player: swap their provinces; "12" country,
     * player, page: the country's provinces on the page to the player; "13" player, page, owner
     * page, other player: provinces of the page that the other player holds to the player.
     */
    public void updateWhere(String[] params) {
        String p = params[0];
        if (p.equals("01") || p.equals("07") || p.equals("08")) {
            database.execSQL(FILL_PAGE, new String[] {params[1], params[1]});
        } else if (p.equals("02")) {
            database.execSQL("update pc set mc_id = ?, pc_value = ? where mc_id in (" + PAGE_PLAYERS + ")",
                new String[] {params[2], params[2], params[1]});
        } else if (p.equals("03")) {
            database.execSQL(FILL_PAGE, new String[] {params[1], params[1]});
            database.execSQL("insert into pc (mc_id, pr_id, pc_value) select ?, pr._id, ? from pr"
                + " where pr._id not in (select pc.pr_id from pc join mc on mc._id = pc.mc_id where mc.ma_id = ?)"
                + " and exists (select _id from mc where _id = ? and ma_id = ?) order by pr._id",
                new String[] {params[2], params[2], params[1], params[2], params[1]});
        } else if (p.equals("04")) {
            database.execSQL("update pc set mc_id = pc_value where mc_id in (" + PAGE_PLAYERS + ")",
                new String[] {params[1]});
        } else if (p.equals("05")) {
            database.execSQL("insert into pc (mc_id, pr_id, pc_value) select mc_id, ?, pc_value from pc where pr_id = ?",
                new String[] {params[1], params[2]});
        } else if (p.equals("06")) {
            String player = "(select m2._id from mc as m2 where m2.co_id = ? and m2.ma_id ="
                + " (select m1.ma_id from mc as m1 where m1._id = pc.mc_id))";
            database.execSQL("update pc set mc_id = coalesce(" + player + ", mc_id),"
                + " pc_value = coalesce(" + player + ", pc_value) where pr_id = ?",
                new String[] {params[1], params[1], params[2]});
        } else if (p.equals("09")) {
            database.execSQL("insert into pc (mc_id, pr_id, pc_value)"
                + " select mnew._id, pc.pr_id, coalesce((select mv2._id from mc as mv2 join mc as mv on mv._id = pc.pc_value"
                + " where mv2.ma_id = ? and mv2.co_id = mv.co_id), mnew._id)"
                + " from pc join mc as mold on mold._id = pc.mc_id join mc as mnew on mnew.co_id = mold.co_id"
                + " where mold.ma_id = ? and mnew.ma_id = ? order by pc._id",
                new String[] {params[2], params[1], params[2]});
        } else if (p.equals("10")) {
            database.execSQL("update pc set mc_id = pc_value where mc_id in (select _id from mc where co_id = ?)",
                new String[] {params[1]});
        } else if (p.equals("11")) {
            database.execSQL("update pc set mc_id = case when mc_id = ? then ? else ? end where mc_id in (?, ?)",
                new String[] {params[1], params[2], params[1], params[1], params[2]});
        } else if (p.equals("12")) {
            database.execSQL("update pc set mc_id = ? where pr_id in (select _id from pr where co_id = ?)"
                + " and mc_id in (" + PAGE_PLAYERS + ") and mc_id not in (?)",
                new String[] {params[2], params[1], params[3], params[2]});
        } else if (p.equals("13")) {
            database.execSQL("update pc set mc_id = ? where mc_id in (" + PAGE_PLAYERS + ")"
                + " and pr_id in (select pc2.pr_id from pc as pc2 join mc as mc2 on mc2._id = pc2.mc_id"
                + " where mc2.ma_id = ? and mc2._id = ?) and mc_id not in (?)",
                new String[] {params[1], params[2], params[3], params[4], params[1]});
        }
    }

    /**
     * "01" page: its pcs; "03" province: its pcs; "04": the pcs of stale status-1 pages; "05"
     * country: the pcs held or first held by its players, or of its provinces.
     */
    public void deleteWhere(String[] params) {
        if (params[0].equals("01")) {
            database.execSQL("delete from pc where mc_id in (" + PAGE_PLAYERS + ")", new String[] {params[1]});
        } else if (params[0].equals("03")) {
            database.execSQL("delete from pc where pr_id = ?", new String[] {params[1]});
        } else if (params[0].equals("04")) {
            database.execSQL("delete from pc where mc_id in (select _id from mc where ma_id in (" + STALE_PAGES + "))");
        } else if (params[0].equals("05")) {
            database.execSQL("delete from pc where mc_id in (select _id from mc where co_id = ?)"
                + " or pc_value in (select _id from mc where co_id = ?) or pr_id in (select _id from pr where co_id = ?)",
                new String[] {params[1], params[1], params[1]});
        }
    }
}
