package database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates table pc (who holds each province on each page).
 */
public abstract class LinkTableHelper {

    public static void createTable(SQLiteDatabase db) {
        TableSql.run(db, TableSql.PC, "CREATE INDEX IF NOT EXISTS idx_pc__mc_id ON pc (mc_id)");
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
