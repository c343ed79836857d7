/*
 * Reads and writes the hi table, whose rows record a pc row moving from mc_id_old to mc_id_new,
 * with a timestamp in cf_dti and a round number. Each public method takes a String[] whose element
 * 0 is a code that picks one fixed SQL statement. The later elements are bound, in order, to that
 * statement's placeholders, so values never enter the SQL text. insertHi logs moves and can also
 * apply a logged round onto pc, deleteByFilter prunes history, and queryDetails and
 * queryRoundStats read it back.
 */
package database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class HiDao {

  private SQLiteDatabase database;
  private boolean useIdColumn;
  /**
   * Compiled once in the constructor; its column list depends on useIdColumn, so anything binding
   * it must supply five or six values to match.
   */
  private SQLiteStatement insertStatement;

  public HiDao(SQLiteDatabase database) {
   this(database, true);
  }

  /**
   * When useIdColumn is true, the insert has five columns and leaves _id to SQLite, since _id is
   * the INTEGER PRIMARY KEY; when false, the caller binds _id first. The one-argument constructor
   * uses the true form.
   */
  public HiDao(SQLiteDatabase database, boolean useIdColumn) {
    this.database = database;
    this.useIdColumn = useIdColumn;
    if (useIdColumn) {
      insertStatement = database.compileStatement("insert into hi(pc_id,mc_id_old,mc_id_new,cf_dti,hi_round) values (?,?,?,?,?)");
    } else {
      insertStatement = database.compileStatement("insert into hi(_id,pc_id,mc_id_old,mc_id_new,cf_dti,hi_round) values (?,?,?,?,?,?)");
    }
  }
  
  // params[0] selects the filter, the following entries are its arguments
  public void deleteByFilter(String[] params) {
    // Appends one condition to "delete from hi where". The codes are checked with separate ifs,
    // but they are distinct, so at most one condition is added. For "02" and "03", params[2]
    // bounds the round: with {"02","7","3"}, rows whose new mc has ma_id 7 are deleted from round
    // 4 upward.
    String sql = "delete from hi where";
    String[] sqlArgs = null;
		if (params[0].equals("01")) {
			sqlArgs = new String[1];
			sqlArgs[0] = params[1];
			sql = sql + " mc_id_new in (select mc._id from mc as mc where mc.ma_id = ?)";
		}
		if (params[0].equals("02")) {
			sqlArgs = new String[2];
			sqlArgs[0] = params[1];
			sqlArgs[1] = params[2];
			sql = sql + " mc_id_new in (select mc._id from mc as mc where mc.ma_id = ?)";
			sql = sql + " and hi.hi_round > ?";
		}
		if (params[0].equals("03")) {
			sqlArgs = new String[2];
			sqlArgs[0] = params[1];
			sqlArgs[1] = params[2];
			sql = sql + " mc_id_new in (select mc._id from mc as mc where mc.ma_id = ?)";
			sql = sql + " and hi.hi_round < ?";
		}
		if (params[0].equals("04")) {
			sqlArgs = new String[1];
			sqlArgs[0] = params[1];
			sql = sql + " pc_id in (select pc._id from pc as pc where pc.pr_id = ?)";
		}
		// Both placeholders get params[1], so a row is deleted if either its old or its new mc has
		// that co_id; the or joins the two subqueries at the top level.
		if (params[0].equals("05")) {
			sqlArgs = new String[2];
			sqlArgs[0] = params[1];
			sqlArgs[1] = params[1];
			sql = sql + " mc_id_old in (select mca._id from mc as mca where mca.co_id = ?) or";
			sql = sql + " mc_id_new in (select mcb._id from mc as mcb where mcb.co_id = ?)";
		}
		if (params[0].equals("06")) {
			sqlArgs = new String[1];
			sqlArgs[0] = params[1];
			sql = sql + " mc_id_old in (select mc._id from mc as mc where mc.ma_id = ?)";
		}
		if (params[0].equals("07")) {
			sqlArgs = new String[1];
			sqlArgs[0] = params[1];
			sql = sql + " pc_id in (select pc._id from pc as pc where pc.mc_id in";
			sql = sql + " (select mc._id from mc as mc where mc.ma_id = ?))";
		}
		// Has no placeholders, so sqlArgs stays null and the plain execSQL form runs. It removes
		// history for pc rows on an mc whose ma has ma_status 1 and no co row referencing it
		// through a positive ma_id.
		if (params[0].equals("08")) {
			sql = sql + " pc_id in (select _id from pc where " +
				" mc_id in (select _id from mc as mc where mc.ma_id in " +
				"(select ma._id from ma as ma where ma.ma_status = 1 and " +
				"ma._id not in (select co.ma_id from co where co.ma_id > 0)) ))";
		}
		if (sqlArgs != null) {
			this.database.execSQL(sql, sqlArgs);
		} else {
			this.database.execSQL(sql);
		}
	}
	
  /**
   * Runs one write statement chosen by params[0] in an else-if chain; an unknown code leaves sql
   * empty, and the final check then skips execution. "01" inserts one hi row from params[1..5] in
   * column order pc_id, mc_id_old, mc_id_new, cf_dti, hi_round.
   */
  public void insertHi(String[] params) {
    String sql = new String();
    String[] sqlArgs = null;
		sql = "";
		if (params[0].equals("01")) {
			sqlArgs = new String[5];
			sqlArgs[0] = params[1];
			sqlArgs[1] = params[2];
			sqlArgs[2] = params[3];
			sqlArgs[3] = params[4];
			sqlArgs[4] = params[5];
			sql = sql + "insert into hi (pc_id, mc_id_old, mc_id_new, cf_dti, hi_round) values (?, ?, ?, ?, ?)";
		} else if (params[0].equals("02")) {
			sqlArgs = new String[5];
			sqlArgs[0] = params[1];
			sqlArgs[1] = params[2];
			sqlArgs[2] = params[3];
			sqlArgs[3] = params[4];
			sqlArgs[4] = params[5];
			sql = sql + "insert into hi (pc_id, mc_id_old, mc_id_new, cf_dti, hi_round)";
			// Logs every pc row currently on mc params[4], provided that mc has ma_id params[5],
			// with its present mc_id as the old value. params[1..3] fill in the new mc, cf_dti and
			// round. With params[1]=9, params[3]=2 and params[4]=5, each pc on mc 5 is logged as
			// moving to mc 9 in round 2.
			sql = sql + " select pc._id, pc.mc_id, ?, ?, ? from pc as pc where pc.mc_id in (";
			sql = sql + " select mc._id from mc as mc where mc._id = ? and mc.ma_id = ?)";
		} else if (params[0].equals("03")) { /* 03.	update pc: mc_id_old */
			// Reverts a round. params[1] is an ma_id and params[2] a round, and each is bound
			// twice because both the SET subquery and the WHERE subquery filter on them. Only pc
			// rows still on the logged mc_id_new are reset to mc_id_old, so a pc moved again later
			// is left alone.
			sqlArgs = new String[4];
			sqlArgs[0] = params[1];
			sqlArgs[1] = params[2];
			sqlArgs[2] = params[1];
			sqlArgs[3] = params[2];
			sql = sql + "update pc set mc_id =";
			sql = sql + " (select hi.mc_id_old from hi where hi.pc_id = pc._id and hi.mc_id_new in";
			sql = sql + " (select mc._id from mc where mc.ma_id = ?) and hi_round = ?)";
			sql = sql + " where pc._id in (select pc2._id from pc as pc2 join hi on hi.pc_id = pc2._id";
			sql = sql + " where hi.mc_id_new = pc2.mc_id ";
			sql = sql + " and hi.mc_id_new in (select mc._id from mc where mc.ma_id = ?)";
			sql = sql + " and hi.hi_round = ?)";
		} else if (params[0].equals("04")) { /* 04.	update pc: mc_id_new */
			// Mirrors "03": pc rows still on the logged mc_id_old are set to mc_id_new, which
			// applies the recorded round forward.
			sqlArgs = new String[4];
			sqlArgs[0] = params[1];
			sqlArgs[1] = params[2];
			sqlArgs[2] = params[1];
			sqlArgs[3] = params[2];
			sql = sql + "update pc set mc_id = ";
			sql = sql + " (select hi.mc_id_new from hi where hi.pc_id = pc._id and hi.mc_id_old in";
			sql = sql + " (select mc._id from mc where mc.ma_id = ?) and hi_round = ?)";
			sql = sql + " where pc._id in (select pc2._id from pc as pc2 join hi on hi.pc_id = pc2._id";
			sql = sql + " where hi.mc_id_old = pc2.mc_id ";
			sql = sql + " and hi.mc_id_old in (select mc._id from mc where mc.ma_id = ?)";
			sql = sql + " and hi.hi_round = ?)";
		} else if (params[0].equals("05")) {
			// The placeholders run mc_id_new, cf_dti, hi_round, pr.co_id, mc.ma_id and then the
			// not-in value. params[1] is therefore bound twice: once as the new mc, and again to
			// skip pc rows already on it, so a move to the same mc is not logged.
			sqlArgs = new String[6];
			sqlArgs[0] = params[1];
			sqlArgs[1] = params[2];
			sqlArgs[2] = params[3];
			sqlArgs[3] = params[4];
			sqlArgs[4] = params[5];
			sqlArgs[5] = params[1];
			sql = sql + "insert into hi (pc_id, mc_id_old, mc_id_new, cf_dti, hi_round)";
			sql = sql + " select pc._id, pc.mc_id, ?, ?, ? from pc as pc where";
			sql = sql + " pc.pr_id in (select pr._id from pr as pr where pr.co_id = ?)";
			sql = sql + " and pc.mc_id in (select mc._id from mc as mc where mc.ma_id = ?)";
			sql = sql + " and pc.mc_id not in (?)";
		} else if (params[0].equals("06")) {
			// params[4] limits pc rows to mcs of that ma. params[5] and params[6] select the
			// pr_ids found on mc params[6] within ma params[5]. params[1] again excludes rows
			// already on the target mc.
			sqlArgs = new String[7];
			sqlArgs[0] = params[1];
			sqlArgs[1] = params[2];
			sqlArgs[2] = params[3];
			sqlArgs[3] = params[4];
			sqlArgs[4] = params[5];
			sqlArgs[5] = params[6];
			sqlArgs[6] = params[1];
			sql = sql + "insert into hi (pc_id, mc_id_old, mc_id_new, cf_dti, hi_round)";
			sql = sql + " select pc._id, pc.mc_id, ?, ?, ? from pc as pc where";
			sql = sql + " pc.mc_id in (select mc1._id from mc as mc1 where mc1.ma_id = ?)";
			sql = sql + " and pc.pr_id in (select pc2.pr_id from pc as pc2";
			sql = sql + " join mc as mc2 on mc2._id = pc2.mc_id where mc2.ma_id = ? and mc2._id = ?)";
			sql = sql + " and pc.mc_id not in (?)";
		}
		if (!sql.equals("")) {
        if (sqlArgs != null) {
          database.execSQL(sql, sqlArgs);
        } else {
          database.execSQL(sql);
        }
		}
	}

  /**
   * Only code "1031" defines a query. It lists each hi row for one ma_id, params[1], matched on
   * the new mc, and one round, params[2], together with its pr and the co ids and codes behind its
   * new and old mc.
   */
  public List queryDetails(final String[] params) {
    List entities = new ArrayList();
    String sql = "";
    String[] sqlArgs = null;
		if (params[0].equals("1031")) {
			sqlArgs = new String[2];
			sqlArgs[0] = params[1];
			sqlArgs[1] = params[2];
			sql = sql + "select hi._id as hi_id, pr._id as pr_id, pr.pr_code as pr_code, ";
			sql = sql + " conew._id as conew_id, conew.co_code as conew_code, ";
			sql = sql + " coold._id as coold_id, coold.co_code as coold_code from hi";
			sql = sql + " join mc as mcnew on mcnew._id = hi.mc_id_new";
			sql = sql + " join mc as mcold on mcold._id = hi.mc_id_old";
			sql = sql + " join co as conew on conew._id = mcnew.co_id";
			sql = sql + " join co as coold on coold._id = mcold.co_id";
			sql = sql + " join pc on pc._id = hi.pc_id";
			sql = sql + " join pr on pr._id = pc.pr_id";
			sql = sql + " where mcnew.ma_id = ? and hi.hi_round = ?"; 
		}
    
    Cursor cursor = this.database.rawQuery(sql, sqlArgs);
		if (cursor.moveToFirst()) {
			do {
				// Columns are read by position: hi_id goes to start time, pr_id to end time and
				// pr_code to path; the new co id and code go to owner id and label; the old co id
				// and code go to version and summary. Reordering the select changes what lands in
				// each field.
				ResourceRecord entity = new ResourceRecord();
				entity.setStartTime(cursor.getLong(0));
				entity.setEndTime(cursor.getLong(1));
				entity.setPath(cursor.getString(2));
				entity.setOwnerId(cursor.getLong(3));
				entity.setLabel(cursor.getString(4));
				entity.setVersion(cursor.getLong(5));
				entity.setSummary(cursor.getString(6));
				entities.add(entity);
			} while (cursor.moveToNext());
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
    return entities;
  }

  /**
   * params[1] is an ma_id in every branch. An unknown code returns the holder untouched, with
   * round 0 and an empty items list.
   */
  public RoundHolder queryRoundStats(final String[] params) {
    RoundHolder entity = new RoundHolder();
    String sql = "";
    String[] sqlArgs = null;
		if (params[0].equals("01")) {
			sqlArgs = new String[1];
			sqlArgs[0] = params[1];
			sql = sql + "";
			// "01" takes the highest round among hi rows whose old mc belongs to the ma, whereas
			// "04" works through pc rows currently on an mc of that ma; each aggregate yields a
			// single row.
			sql = sql + " select max(hi_round) from hi";
			sql = sql + " where mc_id_old in (select _id from mc where ma_id = ?)";

			Cursor cursor = this.database.rawQuery(sql, sqlArgs);
			if (cursor.moveToFirst()) {
				do {
					entity.round = cursor.getInt(0);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} else if (params[0].equals("02")) {
			sqlArgs = new String[1];
			sqlArgs[0] = params[1];
			sql = sql + "";
			// Each distinct round appears once in ascending order, wrapped in its own RoundHolder
			// in items, while round stays 0. For example, rounds 3, 1, 3 give items with rounds 1
			// and 3.
			sql = sql + "select hi.hi_round from hi where hi.pc_id in";
			sql = sql + " (select pc._id from pc where pc.mc_id in";
			sql = sql + " (select mc._id from mc where mc.ma_id = ?)) group by hi.hi_round order by hi.hi_round";
			Cursor cursor = this.database.rawQuery(sql, sqlArgs);
			if (cursor.moveToFirst()) {
				do {
					RoundHolder cursorDto = new RoundHolder();
					cursorDto.round = cursor.getInt(0);
					entity.items.add(cursorDto);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} else if (params[0].equals("03")) {
			sqlArgs = new String[1];
			sqlArgs[0] = params[1];			
			sql = sql + "";
			sql = sql + "select min(hi.hi_round) from hi where hi.pc_id in";
			sql = sql + " (select pc._id from pc where pc.mc_id in";
			sql = sql + " (select mc._id from mc where mc.ma_id = ?)) ";
			Cursor cursor = this.database.rawQuery(sql, sqlArgs);
			if (cursor.moveToFirst()) {
				do {
					entity.round = cursor.getInt(0);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} else if (params[0].equals("04")) {
			sqlArgs = new String[1];
			sqlArgs[0] = params[1];			
			sql = sql + "";
			sql = sql + "select max(hi.hi_round) from hi where hi.pc_id in";
			sql = sql + " (select pc._id from pc where pc.mc_id in";
			sql = sql + " (select mc._id from mc where mc.ma_id = ?)) ";
			Cursor cursor = this.database.rawQuery(sql, sqlArgs);
			if (cursor.moveToFirst()) {
				do {
					entity.round = cursor.getInt(0);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} else if (params[0].equals("05")) {
			sqlArgs = new String[1];
			sqlArgs[0] = params[1];			
			sql = sql + "";
			// count counts hi rows, not distinct rounds, so rounds 1, 1, 2 give 3.
			sql = sql + "select count(hi.hi_round) from hi where hi.pc_id in";
			sql = sql + " (select pc._id from pc where pc.mc_id in";
			sql = sql + " (select mc._id from mc where mc.ma_id = ?)) ";
			Cursor cursor = this.database.rawQuery(sql, sqlArgs);
			if (cursor.moveToFirst()) {
				do {
					entity.round = cursor.getInt(0);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
    return entity;
  }
}
