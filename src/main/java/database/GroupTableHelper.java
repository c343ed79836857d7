/*
 * Creates table pr and its pr_code index through TableSql.
 */
package database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Creates table pr (provinces).
 */
public abstract class GroupTableHelper {

    public static void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS lets a repeated run pass without error.
        TableSql.run(db, TableSql.PR, "CREATE INDEX IF NOT EXISTS idx_pr__pr_code ON pr (pr_code)");
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
