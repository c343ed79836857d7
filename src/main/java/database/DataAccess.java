/*
 * Declares, through one interface, the database operations the app calls: inserting, finding and
 * deleting player, journal, match, game and session records; command-style queries and updates
 * driven by a String[] of parameters; database setup and upgrade with progress reported to a
 * listener from the splash loading task; and thumbnail loading. Several query methods return raw
 * List types, so the element type depends on the implementation.
 */
package database;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import eu.valriza.game.worldprovinces.SplashActivity;

import java.util.List;

public interface DataAccess {

  public long insertPlayer(PlayerRecord res);
  public void deletePlayer(PlayerRecord res);
  public List queryPlayers(String[] params);
  
  public long insertJournal(Province res);
  public List queryJournals(String[] params);
  
  public long insertMatch(CountryRecord res);
  public void deleteMatch(CountryRecord res);
  public List queryMatches(String[] params);
  
  public long insertGame(ProvinceRecord res);
  public ProvinceRecord findGameById(long id);
  public void deleteGame(ProvinceRecord res);
  public ProvinceRecord getGameByCode(String code);
  
  public long insertSession(Assignment res);  
  
  public List queryRows(String[] params);
  public List queryFiltered(String[] params);
  public void applyUpdate(String[] params);
  public void removeRows(String[] params);
  public void deletePlayersWhere(String[] params);
  
  public SQLiteDatabase getDatabase(); 
  public void populateDatabase(SplashActivity.LoadingTask.ProgressListener listener);
  public void upgradeDatabase(SplashActivity.LoadingTask.ProgressListener listener);

  public List queryAllRecords(String[] params);
  public List queryHistory(String[] params);
  public void deleteAssignmentsWhere(String[] params);
  public void updateAssignmentsWhere(String[] params);
  public void deleteWhere(String[] params);
  /**
   * Takes an image id, a maximum width and height, and a crop flag; how these shape the returned
   * Bitmap is left to the implementation.
   */
  public Bitmap loadThumbnail(long imageId, int maxWidth, int maxHeight, boolean crop);
  public RoundHolder queryRoundStats(String[] params);
  public Province findJournalByName(String name);
  public CountryRecord findMatchByName(String text);
  public CountryRecord findMatchById(long id);
  public void addPlayersWhere(String[] params);
  public RegionRecord findRegion(String label);
  
}
