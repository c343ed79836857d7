/*
 * Creates the key/value table by running the shared TableSql statement on the database it is
 * given; upgrades leave the table unchanged.
 */
package database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates the key/value table kv (VERSION_DATA_DB).
 */
public abstract class ThemeTableHelper {

    public static void createTable(SQLiteDatabase db) {
        TableSql.run(db, TableSql.KV);
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
