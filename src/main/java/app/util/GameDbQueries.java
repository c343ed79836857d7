/*
 * Static wrappers around the application's data manager: each method packs a selector code and its
 * ids, turned into strings, into a String array and hands it to one query, insert, update or
 * delete call. Lookups for a single row return null when the call throws or when the row count is
 * not the one expected, and list methods return the list, or null on failure. Most write methods
 * report "" on success and the exception's message on failure. Only deletePageTransaction groups
 * its writes in a database transaction; the other multi-step writes keep whatever steps ran before
 * a failure.
 */
package app.util;

import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;

import database.Assignment;
import database.CountryRecord;
import database.PlayerRecord;
import database.Province;
import database.ProvinceRecord;
import database.RegionRecord;

import eu.valriza.game.worldprovinces.TMApplication;

import java.util.List;

/* for the main database - query methods */
public abstract class GameDbQueries {

	/**
	 * Returns the first match even when several rows qualify, unlike the find-single methods
	 * below, which return null unless exactly one row comes back. An empty list or any exception
	 * gives null.
	 */
	public static CountryRecord findFirstByCode(TMApplication iMyApp,
			int code) {
		String param1 = "06";
		String param2 = "06";
		String param3 = AppMethods.intToString(code);
		try {
			String[] params = new String[] {param1,param2,param3};
			List<CountryRecord> list = 
					iMyApp.getDataManager().queryFiltered(params);
			if (list.size() > 0) {
				CountryRecord b = list.get(0);
				return b;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * The list is returned as the data manager gives it, possibly empty; null means the query
	 * threw.
	 */
	public static List listByCode(TMApplication iMyApp, int code) {
		String param1 = "00";
		String param2 = "06";
		String param3 = AppMethods.intToString(code);
		try {
			String[] params = new String[] {param1,param2,param3};
			List<CountryRecord> list = 
					iMyApp.getDataManager().queryFiltered(params);
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Whatever findJournalByName returns is passed through; only an exception is turned into null.
	 */
	public static Province findByName(TMApplication iMyApp, 
			String name) {
		try {
			Province buf = iMyApp.getDataManager().findJournalByName(name);
			return buf;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Needs exactly one row: with zero or, say, two matches the result is null, the same as on an
	 * exception.
	 */
	public static Province findSingleById(TMApplication iMyApp, long id) {
		String param1 = "00";
		String param2 = "01";
		String param3 = AppMethods.longToString(id);
		try {
			String[] params = new String[] {param1,param2,param3};
			List<Province> list = 
					iMyApp.getDataManager().queryHistory(params);
			if (list.size() == 1) {
				Province b = list.get(0);
				return b;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	public static List listByRange(TMApplication iMyApp, long id1, long id2) {
		String param1 = "05";
		String param2 = "08";
		String param3 = AppMethods.longToString(id1);
		String param4 = AppMethods.longToString(id2);
		try {
			String[] params = new String[] {param1,param2,param3,param4};
			List<Assignment> list = 
					iMyApp.getDataManager().queryMatches(params);
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	public static List listAllTypes(TMApplication iMyApp, int parentId) {
		String param1 = "06";
		String param2 = "03";
		try {
			String[] params = new String[] {param1,param2};
			List<Province> list = 
					iMyApp.getDataManager().queryHistory(params);
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	public static List listByParent(TMApplication iMyApp, long parentId) {
		String param1 = "00";
		String param2 = "07";
		String param3 = AppMethods.longToString(parentId);
		try {
			String[] params = new String[] {param1,param2,param3};
			List<Assignment> list = 
					iMyApp.getDataManager().queryMatches(params);
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Like findSingleById, returns a row only when exactly one Assignment matches the id pair.
	 */
	public static Assignment findSingleByPair(TMApplication iMyApp, long id1, long id2) {
		String param1 = "00";
		String param2 = "05";
		String param3 = AppMethods.longToString(id1);
		String param4 = AppMethods.longToString(id2);
		try {
			String[] params = new String[] {param1,param2,param3,param4};
			List<Assignment> list = 
					iMyApp.getDataManager().queryMatches(params);
			if (list.size() == 1) {
				Assignment b = list.get(0);
				return b;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Success is "" because n starts empty and only a caught exception overwrites it with the
	 * message. createPage relies on this value to decide whether to fill assignments next.
	 */
	public static String addMissingPlayers(TMApplication iMyApp, long id1) {
		String param1 = "01";
		String param2 = AppMethods.longToString(id1);
		String n = "";
		try {
			String[] params = new String[] {param1,param2};
			iMyApp.getDataManager().addPlayersWhere(params);
		} catch (SQLiteException ex) {
			n = ex.getMessage();
		} catch (Exception e) {
			n = e.getMessage();
		}
		return n;
	}

	/**
	 * Follows the same result rule as addMissingPlayers: "" means success.
	 */
	public static String fillMissingAssignments(TMApplication iMyApp, long id1) {
		String param1 = "01";
		String param2 = AppMethods.longToString(id1);
		String n = "";
		try {
			String[] params = new String[] {param1,param2};
			iMyApp.getDataManager().updateAssignmentsWhere(params);
		} catch (SQLiteException ex) {
			n = ex.getMessage();
		} catch (Exception e) {
			n = e.getMessage();
		}
		return n;
	}

	/**
	 * Sends selector "03" with both ids to the same update call that fillMissingAssignments uses,
	 * and follows the same rule of "" on success.
	 */
	public static String fillPageForPlayer(TMApplication iMyApp, long id1, long id2) {
		String param1 = "03";
		String param2 = AppMethods.longToString(id1);
		String param3 = AppMethods.longToString(id2);
		String n = "";
		try {
			String[] params = new String[] {param1,param2,param3};
			iMyApp.getDataManager().updateAssignmentsWhere(params);
		} catch (SQLiteException ex) {
			n = ex.getMessage();
		} catch (Exception e) {
			n = e.getMessage();
		}
		return n;
	}

	/**
	 * Reads the version record's value as an int, with a missing record counting as 0. Only the
	 * value 13 gives true, so a stored "12" and a missing record both give false, as does a null
	 * application.
	 */
	public static boolean isDataVersionCurrent(TMApplication iMyApp) {
		if (iMyApp != null) {
			RegionRecord b = findVersionByKey(iMyApp, 
					"VERSION_DATA_DB");
			int z;
			if (b != null) {
				z = AppMethods.stringToInt(b.getValue());
			} else {
				z = 0;
			}
			/* expected data db version - a hardcoded value */
			if (z == 13) {
				if (z > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when the version record is missing or its value converts to 0. A null application gives
	 * false, so a null app counts as neither current nor empty.
	 */
	public static boolean isDataVersionEmpty(TMApplication iMyApp) {
		if (iMyApp != null) {
			RegionRecord b = findVersionByKey(iMyApp, 
					"VERSION_DATA_DB");
			int z;
			if (b != null) {
				z = AppMethods.stringToInt(b.getValue());
			} else {
				z = 0;
			}
			if (z == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs two deletes and an assignment update keyed by the page id, then sets the page status to
	 * 0 and inserts it again through insertMatch. No transaction wraps the steps, so if one
	 * throws, the earlier ones stay applied and the message is returned. A null page gives "", the
	 * same as success.
	 */
	public static String resetPage(TMApplication iMyApp, CountryRecord cs) {
		String b;
		if (cs != null) {
			String n;
			try {
				String[] params;
				params = new String[] {"01", 
						AppMethods.longToString(cs.getId())};
				iMyApp.getDataManager().deleteWhere(params);
				
				params = new String[] {"06", 
						AppMethods.longToString(cs.getId())};
				iMyApp.getDataManager().deleteWhere(params);
				
				params = new String[] {"04", 
						AppMethods.longToString(cs.getId())};
				iMyApp.getDataManager().updateAssignmentsWhere(params);
				// Status is set on the passed object before the insert, so the caller's instance
				// shows status 0 even if insertMatch then throws.
				cs.setStatus(0);
				iMyApp.getDataManager().insertMatch(cs);
				n = "";
			} catch (SQLiteException ex) {
				n = ex.getMessage();
			} catch (Exception e) {
				n = e.getMessage();
			}
			b = n;
			return b;
		} else {
			b = "";
			return b;
		}
	}

	/**
	 * Returns insertPlayer's result, or 0 when it throws, so 0 is the failure signal.
	 */
	public static long insertRecord(TMApplication iMyApp, 
			PlayerRecord player) {
		long ll;
		try {
			ll = iMyApp.getDataManager().insertPlayer(player);
		} catch (Exception e) {
			ll = 0;
		}
		return ll;
	}

	/**
	 * Exceptions are swallowed, so the caller gets no sign that the insert failed.
	 */
	public static void saveAssignment(TMApplication iMyApp,
			Assignment hItem) {
		try {
			iMyApp.getDataManager().insertSession(hItem);
		} catch (Exception e) {
		}
	}

	/**
	 * The new page gets type 1 and a position one above that of the record findFirstPage returns,
	 * or 1 when there is none: with a first page at position 7 it gets 8. Exceptions from
	 * insertMatch are not caught here and reach the caller.
	 */
	public static long createPage(TMApplication iMyApp, String ptitle) {
		String n = "";
		int type = 1;
		CountryRecord lastRec = findFirstPage(iMyApp);
		long maxKey;
		if (lastRec != null) {
			maxKey = lastRec.getPosition() + 1;
		} else {
			maxKey = 1;
		}
		CountryRecord newRec = new CountryRecord(0, ptitle, type, 
				DateFormats.getCurrentTimeMillis(), maxKey, 0, 0,0,0);
		long id = iMyApp.getDataManager().insertMatch(newRec);
		// Assignments are filled only when adding players succeeded. The fill result is not
		// checked, and the new id is returned either way.
		n = addMissingPlayers(iMyApp, id);
		if (n.equals("")) {
			fillMissingAssignments(iMyApp, id);
		} 
		return id;
	}

	public static String swapPlayerProvinces(TMApplication iMyApp,
			long id, long id1) {
		String n;
		try {
			String[] newParams = new String[] {"11",
					AppMethods.longToString(id), 
					AppMethods.longToString(id1)};
			iMyApp.getDataManager().updateAssignmentsWhere(newParams);
			n = "";
		} catch (SQLiteException ex) {
			n = ex.getMessage();
		} catch (Exception e) {
			n = e.getMessage();
		}
		return n;
	}

	public static String moveCountryProvinces(TMApplication iMyApp,
			long id, long id1, long id2) {
		String n;
		try {
			String[] params;
			params = new String[] {"12",
					AppMethods.longToString(id),
					AppMethods.longToString(id1),
					AppMethods.longToString(id2)};
			iMyApp.getDataManager().updateAssignmentsWhere(params);
			n = "";
		} catch (SQLiteException ex) {
			n = ex.getMessage();
		} catch (Exception e) {
			n = e.getMessage();
		}
		return n;
	}

	public static String moveHeldProvinces(TMApplication iMyApp,
			long id, long id1, long id2, long id3) {
		String n;
		try {
			// The order is id, id1, id3, id2: id3 is placed before id2, so the receiving update
			// sees them in that sequence.
			String[] params = new String[] {"13",
					AppMethods.longToString(id), 
					AppMethods.longToString(id1),
					AppMethods.longToString(id3),
					AppMethods.longToString(id2)};
			
			iMyApp.getDataManager().updateAssignmentsWhere(params);
			n = "";
		} catch (SQLiteException ex) {
			n = ex.getMessage();
		} catch (Exception e) {
			n = e.getMessage();
		}
		return n;
	}

	public static String giveAllProvinces(TMApplication iMyApp,
			long id, long id1) {
		String n;
		try {
			String[] params;
			params = new String[] {"02",
					AppMethods.longToString(id), 
					AppMethods.longToString(id1)};
			iMyApp.getDataManager().updateAssignmentsWhere(params);
			n = "";
		} catch (SQLiteException ex) {
			n = ex.getMessage();
		} catch (Exception e) {
			n = e.getMessage();
		}
		return n;
	}

	/**
	 * A null application returns "", the same value as success, so a caller can't tell the two
	 * apart by the result.
	 */
	public static String deleteStaleHistory(TMApplication iMyApp) {
		String n;
		if (iMyApp != null) {
			try {
				String[] params = new String[] {"08"};
				iMyApp.getDataManager().deleteWhere(params);
				n = "";
			} catch (SQLiteException ex) {
				n = ex.getMessage();
			} catch (Exception e) {
				n = e.getMessage();
			}
		} else {
			n = "";
		}
		return n;
	}

	public static String deleteStalePages(TMApplication iMyApp) {
		String n;
		if (iMyApp != null) {
			try {
				String[] params = new String[] {"01"};
				iMyApp.getDataManager().removeRows(params);
				n = "";
			} catch (SQLiteException ex) {
				n = ex.getMessage();
			} catch (Exception e) {
				n = e.getMessage();
			}
		} else {
			n = "";
		}
		return n;
	}

	public static String purgeStaleRecords(TMApplication iMyApp) {
		String n;
		if (iMyApp != null) {
			try {
				String[] params = new String[] {"023"};
				iMyApp.getDataManager().deletePlayersWhere(params);
				n = "";
			} catch (SQLiteException ex) {
				n = ex.getMessage();
			} catch (Exception e) {
				n = e.getMessage();
			}
		} else {
			n = "";
		}
		return n;
	}

	/**
	 * deleteGameObject calls this method, purgeStaleRecords and deleteStalePages after removing a
	 * game, and ignores their results.
	 */
	public static String purgeStaleAssignments(TMApplication iMyApp) {
		String n;
		if (iMyApp != null) {
			try {
				String[] params = new String[] {"04"};
				iMyApp.getDataManager().deleteAssignmentsWhere(params);
				n = "";
			} catch (SQLiteException ex) {
				n = ex.getMessage();
			} catch (Exception e) {
				n = e.getMessage();
			}
		} else {
			n = "";
		}
		return n;
	}
	
	/**
	 * Copies a page under a new title, with type and parent taken from cs, at the next position
	 * after findFirstPage's record. It then copies the players and assignments from the old page
	 * id to the new one. A null page returns "", as does success; an exception returns its message
	 * and leaves any steps already done in place.
	 */
	public static String duplicatePage(TMApplication iMyApp,
			CountryRecord cs) {
		String b = "";
		String newTitle;
		String param1;
		if (cs != null) {
			try {
				newTitle = cs.getName();
				// Tries the name with 1 appended, then 2, 3 and so on until findMatchByName finds
				// nothing: if "Map1" exists but "Map2" does not, the copy is titled "Map2". The
				// loop stops only when a free name turns up.
				newTitle = newTitle + AppMethods.intToString(1);
				boolean find = true;
				int x = 1;
				// look for a title that is not used yet
				while (find) {
					if (iMyApp.getDataManager().findMatchByName(newTitle) == null) {
						find = false;
					} else {
						x = x + 1;
						newTitle = cs.getName() + AppMethods.intToString(x);
					}
				}
				CountryRecord lastRec = findFirstPage(iMyApp);
				long maxKey1;
				if (lastRec != null) {
					maxKey1 = lastRec.getPosition() + 1;
				} else {
					maxKey1 = 1;
				}
				CountryRecord newRec = new CountryRecord(0, newTitle, 
						cs.getType(), DateFormats.getCurrentTimeMillis(), 
						maxKey1, cs.getParentId(), 0,0,0);
				long newPageId = iMyApp.getDataManager().
						insertMatch(newRec);
				// The new page id from insertMatch is what links the copied players (selector
				// "02") and assignments (selector "09") to the copy.
				param1 = "02";
				String param2 = AppMethods.longToString(cs.getId());
				String param3 = AppMethods.longToString(newPageId);
				String[] param = new String[] {param1,param2,param3};
				iMyApp.getDataManager().addPlayersWhere(param);

				param = new String[] {"09",
						AppMethods.longToString(cs.getId()), 
						AppMethods.longToString(newPageId)};
				iMyApp.getDataManager().updateAssignmentsWhere(param);
			} catch (SQLiteException ex) {
				b = ex.getMessage();
			} catch (Exception e) {
				b = e.getMessage();
			}
		}
		return b;
	}

	/**
	 * Removes a game and the data tied to it: rows and assignments keyed by the game id and, when
	 * the game has a region id above 0, further rows, assignments and players keyed by that
	 * region. It then deletes the game's players and the game itself and runs the three purge
	 * helpers, whose results are ignored. Null gives ""; a failure returns the message and keeps
	 * the earlier deletes.
	 */
	public static String deleteGameObject(TMApplication iMyApp,
			ProvinceRecord gRec) {
		String b;
		if (gRec != null) {
			String n;
			try {
				String[] params = new String[] {"05", 
						AppMethods.longToString(gRec.getId())};
				iMyApp.getDataManager().deleteWhere(params);

				params = new String[] {"10", 
						AppMethods.longToString(gRec.getId())};
				iMyApp.getDataManager().updateAssignmentsWhere(params);

				long regId = gRec.getRegionId();
				if (regId > 0) {
					params = new String[] {"01", 
							AppMethods.longToString(regId)};
					iMyApp.getDataManager().deleteWhere(params);
					
					params = new String[] {"06", 
							AppMethods.longToString(regId)};
					iMyApp.getDataManager().deleteWhere(params);
					
					params = new String[] {"07", 
							AppMethods.longToString(regId)};
					iMyApp.getDataManager().deleteWhere(params);
					
					params = new String[] {"01", 
							AppMethods.longToString(regId)};
					iMyApp.getDataManager().deleteAssignmentsWhere(params);
					
					params = new String[] {"05", 
							AppMethods.longToString ((gRec.getId()))};
					iMyApp.getDataManager().deleteAssignmentsWhere(params);
					
					params = new String[] {"01", 
							AppMethods.longToString(regId)};
					iMyApp.getDataManager().deletePlayersWhere(params);
				}
				
				params = new String[] {"02", 
						AppMethods.longToString(gRec.getId())};

				iMyApp.getDataManager().deletePlayersWhere(params);
				iMyApp.getDataManager().deleteGame(gRec);
				purgeStaleAssignments(iMyApp);
				purgeStaleRecords(iMyApp);
				deleteStalePages(iMyApp);
				n = "";
			} catch (SQLiteException ex) {
				n = ex.getMessage();
			} catch (Exception e) {
				n = e.getMessage();
			}
			b = n;
			return b;
		} else {
			b = "";
			return b;
		}
	}

	/**
	 * All five writes share one transaction. setTransactionSuccessful is reached only after the
	 * last of them, so if any step throws, the catch records the message and endTransaction in the
	 * finally block rolls every step back. With a null page the transaction is begun and ended
	 * without being marked successful, and "" is returned.
	 */
	public static String deletePageTransaction(
			TMApplication iMyApp, CountryRecord cs) {
		String param1;
		String s = "";
		/* begining of data writing */
		iMyApp.getDataManager().getDatabase().beginTransaction();
		try {
			if (cs != null) {
				try {
					param1 = "01";
					String param2 = AppMethods.longToString(cs.getId());
					String[] param = new String[] {param1,param2};
					iMyApp.getDataManager().deleteWhere(param);
					
					param = new String[] {"06", 
							AppMethods.longToString(cs.getId())};
					iMyApp.getDataManager().deleteWhere(param);

					param = new String[] {"01", 
							AppMethods.longToString(cs.getId())};
					iMyApp.getDataManager().deleteAssignmentsWhere(param);
					
					param = new String[] {"01", 
							AppMethods.longToString(cs.getId())};
					iMyApp.getDataManager().deletePlayersWhere(param);
					
					// The page row goes last, after the rows, assignments and players keyed by its
					// id.
					iMyApp.getDataManager().deleteMatch(cs);
					
					iMyApp.getDataManager().
					getDatabase().setTransactionSuccessful();
					s = "";
				} catch (SQLiteException ex) {
					s = ex.getMessage();
				} catch (Exception e) {
					s = e.getMessage();
				}
			}
		} finally {
			iMyApp.getDataManager().getDatabase().endTransaction();
		}
		return s;
	}
	
	public static String deleteRecord(TMApplication iMyApp, 
			PlayerRecord player) {
		String n;
		if (player != null) {
			try {
				iMyApp.getDataManager().deletePlayer(player);
				n = "";
			} catch (SQLiteException ex) {
				n = ex.getMessage();
			} catch (Exception e) {
				n = e.getMessage();
			} 
		} else {
			n = "";
		}
		return n;
	}

	/**
	 * code goes in unchanged after the two selector codes, and exactly one match is required.
	 */
	public static ProvinceRecord findSingleGameByCode(TMApplication iMyApp,
			String code) {
		String param1 = "00";
		String param3 = "06";
		try {
			String[] params = new String[] {param1,param3,code};
			List<ProvinceRecord> list = iMyApp.getDataManager().queryJournals(params);
			if (list.size() == 1) {
				ProvinceRecord b = list.get(0);
				return b;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	public static ProvinceRecord findSingleGameByKey(TMApplication iMyApp,
			String code) {
		ProvinceRecord b;
		String param1 = "00";
		String param2 = "05";
		try {
			String[] params = new String[] {param1,param2,code};
			List<ProvinceRecord> list = iMyApp.getDataManager().queryJournals(params);
			if (list.size() == 1) {
				b = list.get(0);
				return b;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * isDataVersionCurrent and isDataVersionEmpty read the data version through this method. An
	 * exception here makes both treat the version as 0.
	 */
	public static RegionRecord findVersionByKey(TMApplication iMyApp,
			String code) {
		try {
			RegionRecord b = iMyApp.getDataManager().findRegion(code);
			return b;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The int id1 is widened to long before it is turned into a string.
	 */
	public static List listGameByType(TMApplication iMyApp, int id1) {
		String param1 = "00";
		String param2 = "04";
		String param3 = AppMethods.longToString(id1);
		try {
			String[] params = new String[] {param1,param2,param3};
			List<ProvinceRecord> list = 
					iMyApp.getDataManager().queryJournals(params);
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	public static List listAllGameStates(TMApplication iMyApp) {
		String param1 = "00";
		String param2 = "08";
		try {
			String[] params = new String[] {param1,param2};
			List<ProvinceRecord> list = 
					iMyApp.getDataManager().queryJournals(params);
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	public static List listAllGames(TMApplication iMyApp) {
		String param1 = "00";
		String param2 = "00";
		try {
			String[] params = new String[] {param1,param2};

			List<ProvinceRecord> list = 
					iMyApp.getDataManager().queryJournals(params);
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the data manager's bitmap, or null if loading throws.
	 */
	public static Bitmap loadThumbnail(TMApplication iMyApp, long imageId,
			int maxWidth, int maxHeight, boolean crop) {
		try {
			Bitmap b = iMyApp.getDataManager().
					loadThumbnail(imageId, 
						maxWidth, maxHeight, crop);
			return b;
		} catch (Exception e) {
			return null;
		}
	}

	public static ProvinceRecord findGameByTag(TMApplication iMyApp,
			String prov) {
		try {
			ProvinceRecord b = iMyApp.getDataManager().getGameByCode(prov);
			return b;
		} catch (Exception e) {
			return null;
		}
	}

	public static ProvinceRecord findGameById(TMApplication iMyApp, long id1) {
		ProvinceRecord b;
		try {
			b = iMyApp.getDataManager().findGameById(id1);
		} catch (Exception e) {
			b = null;
		}
		return b;
	}

	/**
	 * Returns a game only when exactly one row matches the two selector codes.
	 */
	public static ProvinceRecord findSingleFlaggedGame(TMApplication iMyApp) {
		String param1 = "05";
		String param3 = "00";
		try {
			String[] params = new String[] {param1,param3};
			List<ProvinceRecord> list = 
					iMyApp.getDataManager().queryJournals(params);
			if (list.size() == 1) {
				ProvinceRecord b = list.get(0);
				return b;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Takes the first row of the list, and createPage and duplicatePage add 1 to its position to
	 * place a new page. An empty list or an exception gives null, which makes them start at
	 * position 1.
	 */
	public static CountryRecord findFirstPage(TMApplication iMyApp) {
		String param1;
		String param2;
		param1 = "06";
		param2 = "00";
		try {
			String[] params = new String[] {param1,param2};
			List<CountryRecord> list = 
					iMyApp.getDataManager().queryFiltered(params);
			if (list.size() > 0) {
				CountryRecord b = list.get(0);
				return b;
			} 
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Exactly one matching page is required; zero or several matches give null.
	 */
	public static CountryRecord findPageById(TMApplication iMyApp, long id) {
		String param1;
		String param2;
		String param3;
		param1 = "00";
		param2 = "01";
		param3 = AppMethods.longToString(id);
		try {
			String[] params = new String[] {param1,param2,param3};
			List<CountryRecord> list = 
					iMyApp.getDataManager().queryFiltered(params);
			if (list.size() == 1) {
				CountryRecord b = list.get(0);
				return b;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Counter is converted with intToString and sent after the id, and exactly one match is
	 * required.
	 */
	public static CountryRecord findSingleByIdAndCode(
			TMApplication iMyApp, long id, int Counter) {
		String param3 = AppMethods.longToString(id);
		String param4 = AppMethods.intToString(Counter);
		try {
			String[] params = new String[] {"00",
					"05", param3, param4};
			List<CountryRecord> list = 
					iMyApp.getDataManager().queryFiltered(params);
			if (list.size() == 1) {
				CountryRecord b = list.get(0);
				return b;
			}  
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	public static CountryRecord findSingleByNameAndCode(
			TMApplication iMyApp, String name, int Counter) {
		String param3 = name;
		String param4 = AppMethods.intToString(Counter);
		try {
			String[] params = new String[] {"00",
					"04", param3, param4};
			List<CountryRecord> list = 
					iMyApp.getDataManager().queryFiltered(params);
			if (list.size() == 1) {
				CountryRecord b = list.get(0);
				return b;
			} 
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	public static List listGameChildren(TMApplication iMyApp, long id1) {
		String param1 = "00";
		String param2 = "02";
		String param3 = AppMethods.longToString(id1);
		try {
			String[] params = new String[] {param1,param2,param3};
			List<PlayerRecord> list = 
					iMyApp.getDataManager().queryRows(params);
			return list;
		} catch (Exception e) {
			return null;
		}		
	}

	public static List listGameLinked(TMApplication iMyApp, long id1) {
		String param1 = "1021";
		String param2 = AppMethods.longToString(id1);
		try {
			String[] params = new String[] {param1,param2};
			List list = 
					iMyApp.getDataManager().queryAllRecords(params);
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The app has a single edition, so the full texts are always used.
	 */
	public static boolean isFullVersion(TMApplication iMyApp) {
		return true;
	}

	public static PlayerRecord findSingleStepById(
			TMApplication iMyApp, long id) {
		String param1 = "00";
		String param2 = "01";
		String param3 = AppMethods.longToString(id);
		try {

			String[] params = new String[] {param1,param2,param3};
			List<PlayerRecord> list = 
					iMyApp.getDataManager().queryRows(params);
			if (list.size() == 1) {
				PlayerRecord b = list.get(0);
				return b;
			} 
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * regionId goes before countryId in the parameters, and a row is returned only when the pair
	 * matches exactly one.
	 */
	public static PlayerRecord findSingleStepByPair(
			TMApplication iMyApp, long regionId, long countryId) {
		String param1 = "00";
		String param2 = "04";
		String param3 = AppMethods.longToString(regionId);
		String param4 = AppMethods.longToString(countryId);
		try {
			String[] params = new String[] {param1,param2,param3,param4};
			List<PlayerRecord> list = 
					iMyApp.getDataManager().queryRows(params);
			if (list.size() == 1) {
				PlayerRecord b = list.get(0);
				return b;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * One row per country taking part in the page: its code and, as count, how many provinces it
	 * holds there.
	 */
	public static List getProvinceStates(TMApplication iMyApp, long pageId) {
		// Counts pc rows per co_code through a left join, so a country that has mc entries for the
		// page but none in pc still appears, with count 0. The query goes to the application's
		// database directly. Any exception is swallowed and the rows collected so far, possibly
		// none, are returned; the cursor is closed in finally either way.
		List result = new java.util.ArrayList();
		android.database.Cursor cursor = null;
		try {
			cursor = iMyApp.getDatabase().rawQuery(
					"select co.co_code, count(pc._id) from mc join co on co._id = mc.co_id"
					+ " left join pc on pc.mc_id = mc._id where mc.ma_id = ? group by co.co_code",
					new String[] {AppMethods.longToString(pageId)});
			// Column 0 is co_code and column 1 the count, matching the order of the select list.
			while (cursor.moveToNext()) {
				database.RecordItem item = new database.RecordItem();
				item.setCode(cursor.getString(0));
				item.setCount(cursor.getInt(1));
				result.add(item);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
}
