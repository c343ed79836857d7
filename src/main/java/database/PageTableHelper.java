/*
 * Runs the CREATE statement TableSql.MA with no index statements; IF NOT EXISTS keeps an existing
 * ma table and its rows.
 */
package database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates table ma (pages).
 */
public abstract class PageTableHelper {

    public static void createTable(SQLiteDatabase db) {
        TableSql.run(db, TableSql.MA);
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
