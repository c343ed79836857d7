package database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates table mc (the countries of each page).
 */
public abstract class ItemTableHelper {

    public static void createTable(SQLiteDatabase db) {
        TableSql.run(db, TableSql.MC, "CREATE INDEX IF NOT EXISTS idx_mc__ma_id ON mc (ma_id)");
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
