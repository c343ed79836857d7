/*
 * Runs the CREATE statement TableSql.LG with no index statements; IF NOT EXISTS keeps an existing
 * lg table and its rows.
 */
package database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates the log table lg.
 */
public abstract class StepTableHelper {

    public static void createTable(SQLiteDatabase db) {
        TableSql.run(db, TableSql.LG);
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
