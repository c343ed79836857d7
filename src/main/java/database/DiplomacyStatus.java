/*
 * Maps ProvinceRecord objects to and from rows of table co. Writes go through values, which lists
 * every column except _id, so the database assigns ids on insert, and update and delete select the
 * row by the record's id. Every read goes through read with the same COLUMNS select, so the
 * finders differ only in their where and order clauses. loadBitmap builds on findById to decode
 * the stored image blob.
 */
package database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO of table co (ProvinceRecord, the countries).
 */
public class DiplomacyStatus {
    /**
     * The column order here fixes the cursor indexes that read uses, so adding or moving a column
     * means changing both.
     */
    private static final String COLUMNS = "select _id, co_code, co_type, co_res_name, co_status, co_res_id,"
        + " co_name, co_image_path, co_info, co_tag, co_flag, co_center, co_category, co_image,"
        + " co_parent_json, co_child_name, co_description, co_extra, co_parent_code, ma_id, co_count from co";
    private SQLiteDatabase database;

    public DiplomacyStatus(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Some names differ between the object and the table: getType goes to co_info and getRegionId
     * goes to ma_id.
     */
    private ContentValues values(ProvinceRecord r) {
        ContentValues cv = new ContentValues();
        cv.put("co_code", r.getCode());
        cv.put("co_type", r.getItemType());
        cv.put("co_res_name", r.getResourceName());
        cv.put("co_status", r.getStatus());
        cv.put("co_res_id", r.getResourceId());
        cv.put("co_name", r.getName());
        cv.put("co_image_path", r.getImagePath());
        cv.put("co_info", r.getType());
        cv.put("co_tag", r.getTag());
        cv.put("co_flag", r.getFlag());
        cv.put("co_center", r.getCenter());
        cv.put("co_category", r.getCategory());
        cv.put("co_image", r.getImage());
        cv.put("co_parent_json", r.getParentJson());
        cv.put("co_child_name", r.getChildName());
        cv.put("co_description", r.getDescription());
        cv.put("co_extra", r.getExtra());
        cv.put("co_parent_code", r.getParentCode());
        cv.put("ma_id", r.getRegionId());
        cv.put("co_count", r.getCount());
        return cv;
    }

    private static String text(Cursor c, int i) {
        // NULL text cells read back as empty strings, so records from this DAO carry no null in
        // those fields.
        return c.isNull(i) ? "" : c.getString(i);
    }

    private List<ProvinceRecord> read(String sql, String[] args) {
        List<ProvinceRecord> list = new ArrayList<ProvinceRecord>();
        Cursor c = database.rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                // Indexes follow COLUMNS. The image blob alone stays null when its cell is NULL,
                // and the two constructor arguments with no column get null.
                list.add(new ProvinceRecord(c.getLong(0), text(c, 1), c.getInt(2), text(c, 3), c.getInt(4),
                    c.getInt(5), text(c, 6), text(c, 7), text(c, 8), text(c, 9), text(c, 10), text(c, 11),
                    c.getInt(12), c.isNull(13) ? null : c.getBlob(13), text(c, 14), text(c, 15), text(c, 16),
                    null, null, text(c, 17), text(c, 18), c.getLong(19), c.getInt(20)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public long insert(ProvinceRecord r) {
        // Returns the new row id. It throws SQLException instead of returning -1 when the insert
        // fails.
        return database.insertOrThrow("co", null, values(r));
    }

    public void update(ProvinceRecord r) {
        // Rewrites every column from the record; an id with no matching row changes nothing.
        database.update("co", values(r), "_id = ?", new String[] {String.valueOf(r.getId())});
    }

    public void delete(ProvinceRecord r) {
        database.delete("co", "_id = ?", new String[] {String.valueOf(r.getId())});
    }

    public ProvinceRecord findById(long id) {
        List<ProvinceRecord> list = read(COLUMNS + " where _id = ?", new String[] {String.valueOf(id)});
        return list.size() > 0 ? list.get(0) : null;
    }

    public ProvinceRecord findByCode(String code) {
        // When codes repeat, the oldest row (the lowest _id) is returned.
        List<ProvinceRecord> list = read(COLUMNS + " where co_code = ? order by _id", new String[] {code});
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * params[0]: "00" in code order, "05" only the newest row. params[1]: "00" all, "04" by type,
     * "05" by name (any case), "06" by tag, "08" all but the type-3 (editor-made) countries.
     */
    public List query(String[] params) {
        String where = "";
        String[] args = null;
        // params needs a third element for "04", "05" and "06". An unlisted filter code selects
        // all rows. For "05", params[2] is used as a LIKE pattern, so % and _ act as wildcards.
        if (params[1].equals("04")) {
            where = " where co_type = ?";
            args = new String[] {params[2]};
        } else if (params[1].equals("05")) {
            where = " where co_name like ?";
            args = new String[] {params[2]};
        } else if (params[1].equals("06")) {
            where = " where co_tag = ?";
            args = new String[] {params[2]};
        } else if (params[1].equals("08")) {
            where = " where co_type <> 3";
        }
        // Any sort code other than "05" gives code order, with _id breaking ties.
        String order = params[0].equals("05") ? " order by _id desc limit 1" : " order by co_code, _id";
        return read(COLUMNS + where + order, args);
    }

    /**
     * The country's stored image scaled to width x height; null when it has none. crop keeps the
     * aspect ratio by cutting the longer side.
     */
    public Bitmap loadBitmap(long id, int width, int height, boolean crop) {
        ProvinceRecord r = findById(id);
        if (r == null || r.getImage() == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(r.getImage(), 0, r.getImage().length);
        // Undecodable bytes give null, and a non-positive target size returns the decoded image
        // unscaled.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        if (crop) {
            // The larger ratio makes the crop fill the target on both sides. Example: a 200x100
            // image into 50x50 gives scale 0.5, so w = 100 and h = 100. The crop is cut from x 50,
            // y 0, then scaled to 50x50.
            float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            int w = Math.min(bitmap.getWidth(), Math.round(width / scale));
            int h = Math.min(bitmap.getHeight(), Math.round(height / scale));
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
