/*
 * Creates the hi table, with foreign keys from pc_id to pc and from both mc columns to mc, plus
 * ascending indexes on pc_id and hi_round. upgrade has an empty body and changes nothing for any
 * version pair.
 */
package database;

import android.database.sqlite.SQLiteDatabase;

public abstract class HiTableHelper {

  public static void createTables(SQLiteDatabase database) {
    try {
      StringBuilder strBuilder = new StringBuilder();
      strBuilder.setLength(0);
      strBuilder.append(new StringBuilder()
          .append("CREATE TABLE IF NOT EXISTS hi (")
          .append("_id INTEGER PRIMARY KEY, ").toString());
      strBuilder.append(new StringBuilder()
          .append("pc_id INTEGER NOT NULL,").toString());
      strBuilder.append(new StringBuilder()
          .append("mc_id_old INTEGER NOT NULL,").toString());
      strBuilder.append(new StringBuilder()
          .append("mc_id_new INTEGER NOT NULL,").toString());
      strBuilder.append(new StringBuilder()
          .append("cf_dti DATETIME NOT NULL,").toString());
      strBuilder.append(new StringBuilder()
          .append("hi_round INTEGER NOT NULL,").toString());
      strBuilder.append(new StringBuilder()
          .append("FOREIGN KEY(pc_id) REFERENCES pc(_id), ").toString());
      strBuilder.append(new StringBuilder()
          .append("FOREIGN KEY(mc_id_old) REFERENCES mc(_id), ").toString());
      strBuilder.append(new StringBuilder()
          .append("FOREIGN KEY(mc_id_new) REFERENCES mc(_id) ").toString());
      strBuilder.append(");");
      database.execSQL(strBuilder.toString()); 

      strBuilder.setLength(0);
      // The table statement uses IF NOT EXISTS but the index statements do not. On a database that
      // already has the indexes, the first CREATE INDEX throws and the empty catch ends the method
      // quietly. A failure in table creation likewise skips both indexes.
      strBuilder.append(new StringBuilder().append("CREATE INDEX idx_hi__pc_id ON hi (pc_id ASC)").toString());

      database.execSQL(strBuilder.toString());
      strBuilder.setLength(0);
      strBuilder.append(new StringBuilder().append("CREATE INDEX idx_hi__hi_round ON hi (hi_round ASC)").toString());

      database.execSQL(strBuilder.toString());

    } catch (Exception e) {
    }
  }

  public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


  }
}
