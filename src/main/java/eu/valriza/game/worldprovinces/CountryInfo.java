package eu.valriza.game.worldprovinces;

/**
 * Declares no members, so it can only serve as a base type.
 */
public abstract class CountryInfo
{
    /**
     * Creates table co (the countries) and its code index.
     */
    public static void createTable(android.database.sqlite.SQLiteDatabase db)
    {
        database.TableSql.run(db, database.TableSql.CO, "CREATE INDEX IF NOT EXISTS idx_co__co_code ON co (co_code)");
    }

    public static void upgradeTable(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
