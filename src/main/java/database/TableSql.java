/*
 * Holds one CREATE TABLE IF NOT EXISTS string per table, plus a run helper that executes a table
 * statement and then any index statements. Because of IF NOT EXISTS, running a helper again on an
 * existing database keeps tables and rows as they are. Tables point to one another by _id: pr to
 * co, mc to ma and co, pc to mc and pr.
 */
package database;

import android.database.sqlite.SQLiteDatabase;

/**
 * The CREATE statements of the tables the DAOs and HiDao use; the table helpers run them.
 */
public final class TableSql {
    private TableSql() {
    }

    public static final String MA = "CREATE TABLE IF NOT EXISTS ma (_id INTEGER PRIMARY KEY, ma_name TEXT NOT NULL,"
        + " ma_type INTEGER NOT NULL DEFAULT 0, ma_dti INTEGER NOT NULL DEFAULT 0,"
        + " ma_position INTEGER NOT NULL DEFAULT 0, ma_parent_id INTEGER NOT NULL DEFAULT 0,"
        + " ma_round INTEGER NOT NULL DEFAULT 0, ma_status INTEGER NOT NULL DEFAULT 0,"
        + " ma_number INTEGER NOT NULL DEFAULT 0)";
    /**
     * ma_id defaults to 0, which the stale-page queries exclude with ma_id > 0.
     */
    public static final String CO = "CREATE TABLE IF NOT EXISTS co (_id INTEGER PRIMARY KEY, co_code TEXT NOT NULL,"
        + " co_type INTEGER NOT NULL DEFAULT 0, co_res_name TEXT, co_status INTEGER NOT NULL DEFAULT 0,"
        + " co_res_id INTEGER NOT NULL DEFAULT 0, co_name TEXT, co_image_path TEXT, co_info TEXT,"
        + " co_tag TEXT, co_flag TEXT, co_center TEXT, co_category INTEGER NOT NULL DEFAULT 0,"
        + " co_image BLOB, co_parent_json TEXT, co_child_name TEXT, co_description TEXT, co_extra TEXT,"
        + " co_parent_code TEXT, ma_id INTEGER NOT NULL DEFAULT 0, co_count INTEGER NOT NULL DEFAULT 0)";
    public static final String PR = "CREATE TABLE IF NOT EXISTS pr (_id INTEGER PRIMARY KEY, pr_code TEXT NOT NULL,"
        + " co_id INTEGER NOT NULL, pr_type INTEGER NOT NULL DEFAULT 0, pr_res TEXT,"
        + " pr_population INTEGER NOT NULL DEFAULT 0, pr_name TEXT, pr_local_name TEXT,"
        + " pr_description TEXT, pr_level INTEGER NOT NULL DEFAULT 0, pr_status INTEGER NOT NULL DEFAULT 0,"
        + " pr_image_path TEXT, pr_label TEXT, pr_alt_name TEXT,"
        + " FOREIGN KEY(co_id) REFERENCES co(_id))";
    /**
     * Nothing makes (ma_id, co_id) unique; StepDao's page fill leaves out countries already on the
     * page instead.
     */
    public static final String MC = "CREATE TABLE IF NOT EXISTS mc (_id INTEGER PRIMARY KEY, ma_id INTEGER NOT NULL,"
        + " co_id INTEGER NOT NULL,"
        + " FOREIGN KEY(ma_id) REFERENCES ma(_id), FOREIGN KEY(co_id) REFERENCES co(_id))";
    /**
     * pc_value is a plain integer with no REFERENCES clause, yet TagDao joins it to mc._id as the
     * player that held the province first.
     */
    public static final String PC = "CREATE TABLE IF NOT EXISTS pc (_id INTEGER PRIMARY KEY, mc_id INTEGER NOT NULL,"
        + " pr_id INTEGER NOT NULL, pc_value INTEGER NOT NULL DEFAULT 0,"
        + " FOREIGN KEY(mc_id) REFERENCES mc(_id), FOREIGN KEY(pr_id) REFERENCES pr(_id))";
    public static final String KV = "CREATE TABLE IF NOT EXISTS kv (_id INTEGER PRIMARY KEY, kv_key TEXT NOT NULL UNIQUE,"
        + " kv_created INTEGER NOT NULL DEFAULT 0, kv_updated INTEGER NOT NULL DEFAULT 0, kv_value TEXT)";
    public static final String LG = "CREATE TABLE IF NOT EXISTS lg (_id INTEGER PRIMARY KEY, lg_text TEXT, lg_dti INTEGER NOT NULL DEFAULT 0)";

    /**
     * Runs sql before the indexes so the table exists first; with no index arguments the array is
     * empty and the loop runs zero times, while LinkTableHelper passes PC plus one index on mc_id.
     * A failing statement throws SQLException and skips the rest.
     */
    public static void run(SQLiteDatabase db, String sql, String... indexes) {
        db.execSQL(sql);
        for (String index : indexes) {
            db.execSQL(index);
        }
    }
}
