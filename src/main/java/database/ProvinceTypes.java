/*
 * Writes each LogEntry as a new lg row; log returns its row id, or -1 on failure, since
 * SQLiteDatabase.insert reports errors rather than throwing.
 */
package database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * DAO of the log table lg.
 */
public class ProvinceTypes {
    private SQLiteDatabase database;

    public ProvinceTypes(SQLiteDatabase database) {
        this.database = database;
    }

    public long log(LogEntry entry) {
        ContentValues cv = new ContentValues();
        cv.put("lg_text", entry.getText());
        cv.put("lg_dti", entry.getTimestamp());
        return database.insert("lg", null, cv);
    }
}
