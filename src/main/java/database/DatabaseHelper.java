/*
 * Opens the game's SQLite database at schema version 13 and, after a schema upgrade, rebuilds its
 * country and province rows in the background from the app's resource arrays. onCreate builds each
 * table through its table helper. onUpgrade upgrades the schemas, compares the data version stored
 * under the VERSION_DATA_DB key with 13 and, when they differ, starts a DatabaseUpdateTask in mode
 * 2. That task runs the steps labelled [6/11] to [11/11], each in its own transaction, and reports
 * each row's percent to a spinner dialog. It then runs runUpdateCountries and runUpdateProvinces,
 * writes 13 back as the data version and posts message 201 to the handler.
 */
package database;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import app.settings.PrefsStore;
import app.util.AppMethods;
import app.util.DateFormats;
import app.util.GameDbQueries;
import eu.valriza.game.worldprovinces.TMApplication;
import eu.valriza.game.worldprovinces.CountryInfo;
import eu.valriza.game.worldprovinces.ProvinceDataLoader.ProvinceLoadListener;
import eu.valriza.game.worldprovinces.ArrayIds;
import eu.valriza.game.worldprovinces.StringIds;

import java.util.List;

/**
 * Holds the context, handler and listener passed to the constructor; the database name and schema
 * version 13 are fixed there.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	
	private Context context;
	/**
	 * Receives messages from postMessage; when null, postMessage sends nothing.
	 */
	private Handler handler;
	/**
	 * Told after create, open and upgrade; when null, those calls are skipped.
	 */
	private ProvinceLoadListener listener;
	private boolean upgrading = false;
    /**
     * Static, so it is shared by every helper instance and replaced on each startUpdateTask call.
     */
    private static DatabaseUpdateTask runningTask = null;
	  
    /**
     * Package-private. Every instance opens the same named file at schema version 13, and
     * SQLiteOpenHelper compares the file's version with that number to choose between onCreate and
     * onUpgrade.
     */
    DatabaseHelper(Context ctx, Handler handler, ProvinceLoadListener listener) {
		super(ctx, "worldprovincesdb" , null, 13);
		context = ctx;
		this.handler = handler;
		this.listener = listener;
	}

    /**
     * Builds a message with what=id, arg1=value and arg2 always 0. The task sends 201 with arg1 1
     * only when runMigration reaches its end.
     */
    private void postMessage(int id, int value) {
    	if (handler == null) {
    		return;
    	}
    	Message msg = handler.obtainMessage();
        msg.what = id;
        msg.arg1 = value;
        msg.arg2 = 0;
        handler.sendMessage(msg);
    }
    
    /**
     * Runs the data migration off the main thread. onPreExecute shows the dialog, doInBackground
     * runs runMigration, onProgressUpdate feeds each published pair of percent string and step
     * label to the dialog, and onPostExecute dismisses it. As an inner class it reaches the outer
     * helper through DatabaseHelper.this.
     */
    public class DatabaseUpdateTask extends AsyncTask<Void, String, Void> {
		private Context context; 
		private ProgressDialog progressDialog = null;
		private SQLiteDatabase db;
		/**
		 * Only mode 2 runs the country and province steps; any other value goes straight to the
		 * final updates and the version write.
		 */
		private int mode;
		/**
		 * Set at the start of runMigration and read in updateProgress to choose between the full
		 * and lite update messages.
		 */
		private boolean fullVersion;
		private ProgressReporter reporter;
		public DatabaseUpdateTask(Context context, SQLiteDatabase db, int mode) {
			this.context = context;
			this.reporter = new ProgressReporter(this);
			this.db = db;
			this.mode = mode;
		}

		/**
		 * Lets helper methods such as migrateMapCountries publish progress by calling
		 * publishProgress, which AsyncTask keeps protected, on the task they were given.
		 */
		public class ProgressReporter {
			private DatabaseUpdateTask task;
			public ProgressReporter(DatabaseUpdateTask task) {
				this.task = task;
			}
			public void publish(String... values) {
				task.publishProgress(values);
			}
		}

		/**
		 * Looks the province up by code. When it is found, its hi rows under filter "04" and its
		 * link rows under "03" are deleted by its id, and then the province row itself. An unknown
		 * code does nothing.
		 */
		private void removeProvince(Legend provinceDb, TagDao linkitems, HiDao hi, String pcode) {
			Province prov = provinceDb.findByCode(pcode);
	    	if (prov != null) {
		        hi.deleteByFilter(new String[] { "04", AppMethods.longToString(prov.getId())});    
		        linkitems.deleteWhere(new String[] { "03", AppMethods.longToString(prov.getId()) });
		        provinceDb.delete(prov);
	    	}
		}

		/**
		 * Step 11 runs in a single transaction. Each map country returned by the "00","00" query
		 * has its step items updated under "01", and its link items updated under "07" when its
		 * status is 1, or under "08" otherwise.
		 */
		private void migrateMapCountries(Polygon mapscountries, StepDao mapsitems, TagDao linkitems, ProvinceTypes types) {
			SQLiteDatabase db = this.db;
			db.beginTransaction();		
			
			List<CountryRecord> mapCountries = mapscountries.query(new String[] {"00", "00"}); 
			
			types.log(new LogEntry("[DB] mapscountriesDao 1 count=" + AppMethods.intToString(mapCountries.size()), DateFormats.getCurrentTimeMillis()));
			
			int total = mapCountries.size();
			for (int i = 0; i < mapCountries.size(); i++) {
				CountryRecord mapsc = mapCountries.get(i);
				mapsitems.updateWhere(new String[] { "01", AppMethods.longToString(mapsc.getId()) });
				int status =  mapsc.getStatus();
				if (status == 1) {
					linkitems.updateWhere(new String[] {"07", AppMethods.longToString(mapsc.getId())});
				} else {
					linkitems.updateWhere(new String[] {"08", AppMethods.longToString(mapsc.getId())});
				}
				
				// Percent uses this step's own count. For example, i=5 of 20 gives 25, and the
				// last row gives (n-1)*100/n, never 100. An empty list skips the loop, so total=0
				// is never divided by.
				this.reporter.publish(AppMethods.intToString(i*100 / total), "[11/11]");
			}
			
			// There is no finally, so if a query throws, endTransaction is skipped here and the
			// transaction is left to runMigration's handlers, which roll it back.
			db.setTransactionSuccessful();
			db.endTransaction();
		}

		/**
		 * Called from onPostExecute on the main thread. It closes the dialog only when one was
		 * created and is still showing, and it swallows any exception.
		 */
		protected void dismissDialog(Void result) {
			try {
        		if (this.progressDialog != null && this.progressDialog.isShowing()) 
        			this.progressDialog.dismiss();
        		if (isCancelled()) 
        			return;
        		
			} catch (Exception e) {}
		}

		/**
		 * Runs on the background thread. Every DAO is built on this.db, so each step's transaction
		 * covers all of their writes. max counts the entries of both resource arrays, and each
		 * step shows i*100/max. With 200 countries and 800 provinces, country row 100 shows 10%
		 * and province row 400 shows 40%, so no step reaches 100 before the final publish.
		 */
		protected Void runMigration(Void... params) {
			try { 
				// Resolved before the first publish so that updateProgress, which runs on the main
				// thread, sees the right value for every message.
				if (GameDbQueries.isFullVersion((TMApplication) context.getApplicationContext()) ) { 
					fullVersion = true;
				} else {
					fullVersion = false;
				}
				// The first pair shows 0% with the update message in the label slot;
				// updateProgress appends a message of its own after it.
				this.reporter.publish(AppMethods.intToString(0), DatabaseHelper.getContext(DatabaseHelper.this).getResources().getString(StringIds.updateMessage));
				Resources res = this.context.getResources();
				DiplomacyStatus diplomacys = new DiplomacyStatus(this.db);
				Legend legends = new Legend(this.db);
				Polygon mapscountries = new Polygon(this.db);
        		StepDao mapsitems = new StepDao(this.db);
        		TagDao linkitems = new TagDao(this.db);
				ProvinceTypes types = new ProvinceTypes(this.db);
				VersionDao regions = new VersionDao(this.db);
        		HiDao hi = new HiDao(this.db);
        		// Each entry of both arrays is itself the resource id of a per-country or
        		// per-province typed array, which the steps below read by fixed index.
        		TypedArray countryArray = res.obtainTypedArray(ArrayIds.countries);
        		TypedArray provinceArray = res.obtainTypedArray(ArrayIds.provinces);
        		
        		types.log(new LogEntry("[DB] start executeMyAsync Task mode=" + AppMethods.intToString(this.mode), DateFormats.getCurrentTimeMillis()));
        		
				String[] regionKeys;
				String[] codes;
				ProvinceRecord taggedCountry;
        		int max = countryArray.length() + provinceArray.length();
        		RegionRecord region; String vers; 
        		
				// startUpdateTask is only ever called with mode 2, from onUpgrade.
				if (this.mode == 2) {
					SQLiteDatabase db = this.db;
					db.beginTransaction();
					// Step 6 strips "L_" from each resource country code and queries rows matching
					// "00","06" and the stripped code. When exactly one row matches and no row
					// already has the full code, that row's tag becomes "X" plus the stripped
					// code; for example, L_AB gives AB and the tag XAB. Zero or several matches
					// leave every row unchanged.
					for (int i = 0; i < countryArray.length(); i++) {
	        			TypedArray provinceType = res.obtainTypedArray(countryArray.getResourceId(i, 0));
	        			String pcode = provinceType.getString(0);
	        			regionKeys = (new String[] { "00", "06", null });
	        			String ncode = pcode.replace("L_", "");
	        			regionKeys[2] = ncode; 
	        			
						List<ProvinceRecord> lst = diplomacys.query( regionKeys);
						taggedCountry = null;
						if (lst.size() == 1) {
							taggedCountry = lst.get(0); 
						}
	        			BaseRecord mdc = diplomacys.findByCode(pcode);
	        			if (mdc == null && taggedCountry != null) {
	        				taggedCountry.setTag( "X" + ncode); 
	        				diplomacys.update(taggedCountry);
	        			}
	        			provinceType.recycle();
	        			
	        			this.reporter.publish(AppMethods.intToString(i*100 / max), "[6/11]");
	        		}
					db.setTransactionSuccessful();
					db.endTransaction();
					
					types.log(new LogEntry("[DB] countries 1 count=" + AppMethods.intToString(countryArray.length()), DateFormats.getCurrentTimeMillis()));
					
					db.beginTransaction();
					// Step 7 inserts a row for each resource country that is not found by code.
					// For an existing row it copies the resource's government type, population,
					// both capital names, pics, society, competition and short name onto the row.
					for (int i = 0; i < countryArray.length(); i++) {
	        			TypedArray provinceType = res.obtainTypedArray(countryArray.getResourceId(i, 0));
	        			// Index 9 holds a string resource name, which getStringByName resolves
	        			// against the context; an empty raw value is never looked up.
	        			String rawPics = provinceType.getString(9);
	        			// keeps the raw value only when it resolves to a resource
	        			String pics = rawPics;
	        			// Example: a name that resolves to empty text, or an empty raw value,
	        			// stores ""; any other raw value is stored as the name itself, not as its
	        			// resolved text.
	        			if ((rawPics.equals("") ? "" : AppMethods.getStringByName(this.context, rawPics)).equals("")) {
	        				pics = ""; 
	        			}
	        			
	        			String pcode = provinceType.getString(0);
	        			int type_id = provinceType.getInt(1, 0);
	        			// Index 5 is read as a resource id rather than an int, and gives 0 when
	        			// absent.
	        			int goverment_type_id = provinceType.getResourceId(5, 0);
	        			String info_res_id = provinceType.getString(2);
	        			String ncode = pcode.replace("L_", "");
	        			String capital_name = provinceType.getString(8);
	        			String capital_sname = provinceType.getString(7);
	        			int population = provinceType.getInt(10, 0);
	        			String society = provinceType.getString(11);
	        			String competition = provinceType.getString(12);
	        			String country_sname = provinceType.getString(13);
	        			
	        			ProvinceRecord mdc = diplomacys.findByCode(pcode);
	        			if (mdc == null) {
	        				String journal = "";
	        				String log = "<@$%*%$@>" + provinceType.getString(0); 
	        				// New rows are built with id 0L and a log field made of the fixed
	        				// marker prefix followed by the code.
	        				diplomacys.insert(new ProvinceRecord(0L, pcode, type_id, pics, 0, goverment_type_id, log, journal, info_res_id, ncode, capital_sname, capital_name, population, null, 
	        						competition, country_sname, "", null, null, "", society, 0L, 0));
	        			} else {
	        				// hasUpdates gathers all changed fields so that each row is written
	        				// with at most one update call.
	        				boolean hasUpdates = false;
	        				if(mdc.getResourceId() != goverment_type_id) {
	        					hasUpdates = true;
	        					mdc.setResourceId(goverment_type_id);
	        				}
							if (mdc.getCategory() != population) {
								mdc.setCategory(population);
								hasUpdates = true;
			        		}
							if (!mdc.getFlag().equals(capital_sname)) {
								mdc.setFlag(capital_sname); 
								hasUpdates = true;
			        		}
	        				if (!mdc.getCenter().equals(capital_name)) {
								mdc.setCenter(capital_name); 
								hasUpdates = true;
			        		}
	        				if (!mdc.getResourceName().equals(pics)) {
								mdc.setResourceName(pics); 
								hasUpdates = true;
			        		}
							if (!mdc.getParentCode().equals(society)) {
								mdc.setParentCode(society); 
								hasUpdates = true;
			        		}
							if (!mdc.getParentJson().equals(competition)) {
								mdc.setParentJson(competition); 
								hasUpdates = true;
			        		}
							if (!mdc.getChildName().equals(country_sname)) {
								mdc.setChildName(country_sname); 
								hasUpdates = true;
			        		}
	        				
	        				if (hasUpdates) {
	        					diplomacys.update(mdc); 
	        				}
	        			}
	        			provinceType.recycle();
	        			
	        			this.reporter.publish(AppMethods.intToString(i*100 / max), "[7/11]");
	        		}
					
					db.setTransactionSuccessful();
					db.endTransaction();
					
					types.log(new LogEntry("[DB] countries 2 count=" + AppMethods.intToString(countryArray.length()), DateFormats.getCurrentTimeMillis()));
					
					// vi is the data version stored before this run, or 0 when the key is absent.
					// It stays at that old value through every step, because the key is rewritten
					// only after all of them, and it gates the one-time cleanups below.
					region = regions.findByKey("VERSION_DATA_DB");
					int vi = region != null ? AppMethods.stringToInt(region.getValue()) : 0;
					
					types.log(new LogEntry("[DB] delete 1=", DateFormats.getCurrentTimeMillis()));
			   		 
					// These cleanup blocks run outside any transaction, so each delete or update
					// commits on its own.
					if (vi <= 0) {
						vers = "";
						codes = vers.split("#");
						if (codes.length > 0) {
							for (String code : codes) { 
								this.removeProvince(legends, linkitems, hi, code);
							}
						}
					}
					
					if (vi <= 10) {
						vers = "";
						codes = vers.split("#");
						
						if (codes.length > 0) {
							for (String code : codes) { 
								this.removeProvince(legends, linkitems, hi, code);
							}
						}
					}
					if (vi <= 0) { 
						vers = "";
						codes = vers.split("#");
						if (codes.length > 0) {
							for (String entry : codes) {
								// Each entry has the form code%name, and entries without exactly
								// one % are skipped. For example, X%Y renames the province with
								// code X to Y.
								String[] parts = entry.split("%"); 
								if (parts.length == 2) { 
									String pcode = parts[0];
									String pname = parts[1];
									Province prov = legends.findByCode(pcode);

									if (prov != null) {
										prov.setName(pname);
										legends.update(prov);
									}
								}
							}
						}
					}
					
					types.log(new LogEntry("[DB] migrate 1=", DateFormats.getCurrentTimeMillis()));
					db.beginTransaction(); 
					// Step 8 inserts each resource province that is missing and whose index 13
					// code is non-empty, provided its index 4 country exists. The new row is then
					// linked under "05" to the province found by the index 13 code.
					for (int i = 0; i < provinceArray.length(); i++) {
						TypedArray provinceType = res.obtainTypedArray(provinceArray.getResourceId(i, 0));
	        			String pcode = provinceType.getString(0);
	        			Province prov = legends.findByCode(pcode);
	        			String countrycode15 = provinceType.getString(13);
	        			if (prov == null && countrycode15.length() > 0) { 
	        				String ccode = provinceType.getString(4);
		        			BaseRecord countryz = diplomacys.findByCode(ccode);
		        			if (countryz != null) {
		        				long country_id = countryz.getId();
								int province_type_id = AppMethods.stringToInt(provinceType.getString(3));
								String res_id = provinceType.getString(2);
	        					int population = provinceType.getInt(15, 0);
								legends.insert(new Province(0, pcode, country_id, province_type_id, res_id, population, "", "", "", 0, 0, "", "", "", null, null));
								// The row is read back by code to get the id assigned on insert,
								// because the link update needs it.
								Province provnew = legends.findByCode(pcode);
		        				if (provnew != null) {
		        					BaseRecord linkTarget = legends.findByCode(countrycode15); 
				        			if (linkTarget != null)  { 
										linkitems.updateWhere(new String[] { "05", AppMethods.longToString(provnew.getId()), AppMethods.longToString(linkTarget.getId()) }); 
				        			}
		        				}
		        			}
	        			}
	        			
						provinceType.recycle();
						
						this.reporter.publish(AppMethods.intToString(i*100 / max), "[8/11]");
					}
					
					db.setTransactionSuccessful();
					db.endTransaction();
					
					types.log(new LogEntry("[DB] provinces 1 count=" + AppMethods.intToString(provinceArray.length()), DateFormats.getCurrentTimeMillis()));
					
					// Step 9 repeats step 8 with index 14 in place of 13. A province skipped in
					// step 8 because its index 13 code was empty can still be inserted and linked
					// here, while provinces inserted in step 8 are now found and skipped.
					db.beginTransaction(); 
					for (int i = 0; i < provinceArray.length(); i++) {
						TypedArray provinceType = res.obtainTypedArray(provinceArray.getResourceId(i, 0));
	        			String pcode = provinceType.getString(0);
	        			Province prov = legends.findByCode(pcode);
	        			String countrycode14 = provinceType.getString(14);
	        			if (prov == null && countrycode14.length() > 0) { 
	        				String ccode = provinceType.getString(4);
		        			BaseRecord countryz = diplomacys.findByCode(ccode);
		        			if (countryz != null) {
		        				long country_id = countryz.getId();
								int province_type_id = AppMethods.stringToInt(provinceType.getString(3));
								String res_id = provinceType.getString(2);
	        					int population = provinceType.getInt(15, 0);
								legends.insert(new Province(0, pcode, country_id, province_type_id, res_id, population, "", "", "", 0, 0, "", "", "", null, null));
								Province provnew = legends.findByCode(pcode);
		        				if (provnew != null) {
									BaseRecord linkTarget = legends.findByCode(countrycode14); 
				        			if (linkTarget != null)  { 
										linkitems.updateWhere(new String[] { "05", AppMethods.longToString(provnew.getId()), AppMethods.longToString(linkTarget.getId()) }); 
				        			}
		        				}
		        			}
	        			}
	        			
						provinceType.recycle();
						
						this.reporter.publish(AppMethods.intToString(i*100 / max), "[9/11]");
					}
					db.setTransactionSuccessful();
					db.endTransaction();
					
					types.log(new LogEntry("[DB] provinces 2 count=" + AppMethods.intToString(provinceArray.length()), DateFormats.getCurrentTimeMillis()));
					
					db.beginTransaction();
					
					// Step 10 inserts the remaining provinces; an existing one gets its population,
					// is moved to the resource's country, linked through "06" with the country id
					// then the province id, and gets its res id refreshed.
					for (int i = 0; i < provinceArray.length(); i++) {
						TypedArray provinceType = res.obtainTypedArray(provinceArray.getResourceId(i, 0));
	        			String pcode = provinceType.getString(0);
	        			Province prov = legends.findByCode(pcode);
	        			// Read before the branch because both the insert path and the update path
	        			// use population, res id and the country.
	        			int population = provinceType.getInt(15, 0);
	        			String res_id = provinceType.getString(2);
	        			String ccode = provinceType.getString(4);
	        			BaseRecord countryz = diplomacys.findByCode(ccode);
	        			// A missing province whose country is not found is skipped, not inserted.
	        			if (prov == null) {
	        				if (countryz != null) {
		        				long country_id = countryz.getId();
								int province_type_id = AppMethods.stringToInt(provinceType.getString(3));
								
								legends.insert(new Province(0, pcode, country_id, province_type_id, res_id, population, "", "", "", 0, 0, "", "", "", null, null));
	        				}
	        				
	        			} else {
		        			// Each changed field triggers its own update of the same row, so one
		        			// province can be written up to three times in this step.
		        			if (prov.getPopulation() != population) {
		        				prov.setPopulation(population); 
		        				legends.update(prov);
		        			}
		        			// When the country is not found, the country id is left as it is; the
		        			// link update under "06" runs only when the id actually changes.
		        			if (countryz != null && prov.getCountryId() != countryz.getId()) { 
		        				prov.setCountryId(countryz.getId());
								legends.update(prov);
								
		        				linkitems.updateWhere(new String[] { "06", AppMethods.longToString(countryz.getId()),  AppMethods.longToString(prov.getId())});  
		        			}
		        			
		        			if (!prov.getResId().equals(res_id)) {
		        				prov.setResId(res_id); 
		        				legends.update(prov);
		        			} 
	        			}
	        			
						provinceType.recycle();
						
						this.reporter.publish(AppMethods.intToString(i*100 / max), "[10/11]");
					}
					db.setTransactionSuccessful();
					db.endTransaction();

					types.log(new LogEntry("[DB] provinces 3 count=" + AppMethods.intToString(provinceArray.length()), DateFormats.getCurrentTimeMillis()));
					 
					// Step 11 opens its own transaction, so the step 10 transaction must already
					// be ended before this call.
					migrateMapCountries(mapscountries, mapsitems, linkitems, types);
					
					if (vi <= 0) { 
						vers = "";
						String pcode = vers;
						removeProvince(legends, linkitems, hi, pcode);
					}
				}

				// When mode is not 2, runMigration goes straight to this point.
				types.log(new LogEntry("[DB] finish 1 count=" + AppMethods.intToString(provinceArray.length()), DateFormats.getCurrentTimeMillis()));
					
				// Both arrays are recycled once, after every step that reads them has finished.
				countryArray.recycle();
				provinceArray.recycle();
				 
				// Both passes run on this background thread with the same connection and no
				// transaction, and they swallow their own exceptions, so a failure inside them
				// still lets the version be written.
				DatabaseHelper.this.runUpdateCountries(DatabaseHelper.getContext(DatabaseHelper.this), this.db);
				types.log(new LogEntry("[DB] finish updateCountries", DateFormats.getCurrentTimeMillis()));
				    	   
				DatabaseHelper.this.runUpdateProvinces(DatabaseHelper.getContext(DatabaseHelper.this), this.db);
				types.log(new LogEntry("[DB] finish updateProvinces", DateFormats.getCurrentTimeMillis()));
				    	   
				// The data version is written only after every step. Any exception caught below
				// skips this write and leaves the stored version as it was.
				long ms = DateFormats.getCurrentTimeMillis();
				region = regions.findByKey("VERSION_DATA_DB");
				vers = AppMethods.intToString(13);
				if (region != null) {
					region.setValue(vers);
					region.setUpdateTime(ms);
					
					regions.update(region);
				} else {
					regions.insert(new RegionRecord("VERSION_DATA_DB", ms, ms, vers));
				}
				types.log(new LogEntry("[DB] set DATABASE_DATA_VERSION v=" + AppMethods.intToString(13), DateFormats.getCurrentTimeMillis()));
				    	   
				// The final publish shows 100% with an empty step label.
				this.reporter.publish(AppMethods.intToString(100), "");
				
				// Sent only on this success path; the catch blocks post nothing.
				DatabaseHelper.this.postMessage(201, 1);
		  	} catch(SQLException e) {  
				// A failed step is rolled back, so the log row is written after it.
				if (this.db.inTransaction()) {
					this.db.endTransaction();
				}
				// A new ProvinceTypes is built because the one from the try block is out of scope
				// here.
				ProvinceTypes types = new ProvinceTypes(this.db);
				types.log(new LogEntry("[DB] SQLException e=" + e.getMessage() + " ", DateFormats.getCurrentTimeMillis()));
		  	} catch(Exception e) { 
		  		// Any other exception is handled the same way: an open transaction is ended
		  		// without being marked successful, which rolls it back before the log row is
		  		// written.
		  		if (this.db.inTransaction()) {
		  			this.db.endTransaction();
		  		}
		  		ProvinceTypes types = new ProvinceTypes(this.db);
				types.log(new LogEntry("[DB] Exception e=" + e.getMessage() + " ", DateFormats.getCurrentTimeMillis()));
		  	}
			
			return null;
		}

		/**
		 * Runs on the main thread. The percent is clamped to the range 0 to 100, so 150 shows as
		 * 100 and -5 as 0. The full or lite update message is appended to the step label, giving
		 * for example "[7/11] .message 42%...". Any exception is swallowed so that one bad pair
		 * cannot stop the task.
		 */
		protected void updateProgress(String... sProgress) {
			super.onProgressUpdate(sProgress);
			try {
				int percent = AppMethods.stringToInt(sProgress[0]);
				String text = sProgress[1];

	            if (percent < 0) {
	                percent = 0;
	            }
	            if (percent > 100) {
	                percent = 100;
	            }
	            
	            if (this.fullVersion) {
	            	text = text + " ." + context.getResources().getString(StringIds.updateMessage);
				} else {
					text = text + " ." + context.getResources().getString(StringIds.updateMessageLite);
				}
	            this.progressDialog.setMessage(text + " " + AppMethods.intToString(percent) + "%...");
	            this.progressDialog.setProgress(percent);

	            
			} catch (Exception e) {}
		}
		  @Override
		  protected Void doInBackground(Void... params) {
			  return runMigration(params);
		  }
		  @Override
		  protected void onPostExecute(Void result) {
		      dismissDialog(result);
		  }
		  @Override
		  protected void onPreExecute() {
			  
			  try {
				  // setCancelable(false) keeps the back key and outside taps from closing the
				  // spinner while the migration runs. If creating or showing the dialog fails, the
				  // exception is swallowed.
				  this.progressDialog = new ProgressDialog(this.context);
				  this.progressDialog.setMessage("Please wait");
				  this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		 		  this.progressDialog.setCancelable(false);
				  this.progressDialog.show();
				  
				} catch (Exception e) {}
		  }
		  @Override
		  protected void onProgressUpdate(String... progress) {
			 updateProgress(progress);
		  }
	}

    /**
     * Stores the new task in the static runningTask and then starts it. Any exception from
     * creating or starting the task is swallowed, so onUpgrade carries on.
     */
    private void startUpdateTask(Context context, SQLiteDatabase db, int mode) {
    	try {
    		DatabaseHelper.runningTask = new DatabaseUpdateTask(context, db, mode);
            DatabaseHelper.runningTask.execute();
    	} catch (Exception e) { } 
    }
    
	/**
	 * Second pass over the country resources that only fills in existing rows. The government type
	 * is copied only when it is positive, pics (index 2 here) only into an empty type, and capital
	 * names only when the resource value is non-empty. A center that is still empty falls back to
	 * the name of the province whose code is the country code plus "01", so AB looks up AB01.
	 * Missing countries are not inserted, and any exception ends the pass silently.
	 */
	private void runUpdateCountries(Context context, SQLiteDatabase db) {
		try {
			 Resources res = context.getResources();
			 TypedArray provinces = res.obtainTypedArray(ArrayIds.countries);
			 DiplomacyStatus countryDb = new DiplomacyStatus(db);
			 Legend provinceDb = new Legend(db);
			 
			 for (int i = 0; i < provinces.length(); i++) {
				TypedArray provinceType = res.obtainTypedArray(provinces.getResourceId(i, 0));
				String code = provinceType.getString(0);
				String pics = provinceType.getString(2);
				int type_country_id = provinceType.getResourceId(5, 0);
				String capital_sname = provinceType.getString(7);
				String capital_name = provinceType.getString(8);
				
				ProvinceRecord prov = countryDb.findByCode(code);
				
				if (prov != null) { 
					boolean hasUpdates = false;
					if (type_country_id > 0 && prov.getResourceId() != type_country_id) {
						prov.setResourceId(type_country_id); 
						hasUpdates = true; 
	        		}   
					if (!prov.getType().equals(pics) && prov.getType().equals("")) {
						prov.setType(pics); 
						hasUpdates = true; 
	        		}
					if (!capital_sname.equals("") && !prov.getFlag().equals(capital_sname)) {
						prov.setFlag(capital_sname); 
						hasUpdates = true; 
	        		}
					if (!capital_name.equals("") && !prov.getCenter().equals(capital_name)) {
						prov.setCenter(capital_name); 
						hasUpdates = true; 
	        		}
					if (prov.getCenter().equals("")) {
						Province provb = provinceDb.findByCode(code.concat("01"));
						if (provb != null) {
							prov.setCenter(provb.getName());
							hasUpdates = true;
						}
					}
					if (hasUpdates) {
						countryDb.update(prov);
	        		}
				}
				
				provinceType.recycle();
			 }
			 
			 provinces.recycle(); 
		} catch (Exception e) { } 
	}
	
	/**
	 * Sets the index 2 res id only on existing provinces whose res id equals their name; all other
	 * provinces are left as they are, and any exception ends the pass silently.
	 */
	private void runUpdateProvinces(Context context, SQLiteDatabase db) {
		try {
			 Resources res = context.getResources();
			 TypedArray provinces = res.obtainTypedArray(ArrayIds.provinces);
			 Legend provinceDb = new Legend(db);
			 
			 for (int i = 0; i < provinces.length(); i++) {
				TypedArray provinceType = res.obtainTypedArray(provinces.getResourceId(i, 0));
				String code = provinceType.getString(0);
				String res_id = provinceType.getString(2);
				
				Province prov = provinceDb.findByCode(code);
				
				if (prov != null) { 
					if (prov.getResId().equals(prov.getName())) {
						prov.setResId(res_id); 
						provinceDb.update(prov);
					}
	        	}
				
				provinceType.recycle();
			 }
			 
			 provinces.recycle(); 
		} catch (Exception e) { } 
	} 
	
	/**
	 * SQLiteOpenHelper calls this for each connection before onCreate, onUpgrade or onOpen.
	 * Writable connections get foreign key enforcement, and read-only ones are left unchanged.
	 */
	@Override 
	public void onConfigure(SQLiteDatabase db) {
		if (!db.isReadOnly()) {
			DatabaseHelper.setForeignKeys(db, true);
		}
  	}
	
    /**
     * Creates every table through its helper and then tells the listener. No DatabaseUpdateTask is
     * started for a new database. Any exception is swallowed, so SQLiteOpenHelper still finishes
     * opening and records the version.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {   
    	try { 
    		GroupTableHelper.createTable(db);
    		ItemTableHelper.createTable(db);
    		LinkTableHelper.createTable(db);
    		PageTableHelper.createTable(db);
    		StepTableHelper.createTable(db);
    		ThemeTableHelper.createTable(db);
    		
    		CountryInfo.createTable(db);
    		HiTableHelper.createTables(db);
    		
    		if (listener != null) { 
    			listener.onDatabaseCreated();
    		}
    		
        } catch (Exception ex) {
        }
        
    }
	
    /**
     * On API 28 and later, write-ahead logging is turned off for this connection before the
     * listener hears of the open. Any exception is swallowed.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        try {
            if (Build.VERSION.SDK_INT >= 28) {
            	db.disableWriteAheadLogging();
            }
            
            if (listener != null) {
                listener.onDatabaseOpened();
            }

        } catch (Exception ex) {
        }
    }
    
    /**
     * Versions 4 and below first get the hi tables created; then every table helper upgrades when
     * moving from below 13 to exactly 13. The data version comes from the VERSION_DATA_DB row, and
     * a missing row is seeded from the stored preference, so a preference value of 13 skips the
     * data task.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
       
        try {
        	upgrading = true; 
        	
        	ProvinceTypes types = new ProvinceTypes(db);
        	types.log(new LogEntry("onUpgrade old dbv=" + AppMethods.intToString(oldVersion) +" new dbv=" + AppMethods.intToString(newVersion), DateFormats.getCurrentTimeMillis()));
        	 
        	VersionDao regions = new VersionDao(db);
        	
        	if (oldVersion <= 4) {
            	HiTableHelper.createTables(db);
            }
        	
        	if(oldVersion  < 13 && newVersion == 13) {
    			GroupTableHelper.upgradeTable(db, oldVersion, newVersion);
                ItemTableHelper.upgradeTable(db, oldVersion, newVersion);
                LinkTableHelper.upgradeTable(db, oldVersion, newVersion);
                PageTableHelper.upgradeTable(db, oldVersion, newVersion);
                StepTableHelper.upgradeTable(db, oldVersion, newVersion);
                ThemeTableHelper.upgradeTable(db, oldVersion, newVersion);
                
                CountryInfo.upgradeTable(db, oldVersion, newVersion);
                HiTableHelper.upgrade(db, oldVersion, newVersion);
            }
        	
    		int dataVersion = new PrefsStore(context).getIntPref(PrefsStore.databaseDataVersion);
    		
    		RegionRecord vers = regions.findByKey("VERSION_DATA_DB");
    		if (vers == null) {
    			long ms = DateFormats.getCurrentTimeMillis();
    			String versionText = AppMethods.intToString(dataVersion);
    			regions.insert(new RegionRecord("VERSION_DATA_DB", ms, ms, versionText));
    			vers = regions.findByKey("VERSION_DATA_DB");
    		}
    		
    		int vi = AppMethods.stringToInt(vers.getValue());

    		types.log(new LogEntry("onUpgrade old dbdv=" + AppMethods.intToString(vi) +" new dbdv=" + AppMethods.intToString(13), DateFormats.getCurrentTimeMillis()));
    		
    		// execute returns at once, so the listener is told of the upgrade while the data task
    		// may still be running.
    		if (vi != 13) {
    			this.startUpdateTask(this.context, db, 2);
    		}
    		
            if (this.listener != null) {
                this.listener.onDatabaseUpgraded();
            }

        } catch (Exception ex) {
        } 
    }
    
    /**
     * Static accessor used by the inner task, whose own context field hides the outer one.
     */
    private static Context getContext(DatabaseHelper helper) {
        return helper.context;
    }
    
    /**
     * Passes the flag to setForeignKeyConstraintsEnabled; onConfigure calls it with true.
     */
    public static void setForeignKeys(SQLiteDatabase db, boolean active) {
		if (active) {
			db.setForeignKeyConstraintsEnabled(true);
		} else {
			db.setForeignKeyConstraintsEnabled(false);
		}
	}
    
}
