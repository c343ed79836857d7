package database;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import eu.valriza.game.worldprovinces.SplashActivity;

import java.util.List;

/**
 * Several methods take a String[] whose meaning is set per method. In HiDao, params[0] is a code
 * picking the statement and the later entries are its arguments.
 */
public interface DataAccess {

  public long insertPlayer(PlayerRecord res);
  public void updatePlayer(PlayerRecord res);
  public List queryPlayers(String[] params);
  
  public long insertJournal(Province res);
  public List queryJournals(String[] params);
  
  public long insertMatch(CountryRecord res);
  public void updateMatch(CountryRecord res);
  public List queryMatches(String[] params);
  
  public long insertGame(ProvinceRecord res);
  public ProvinceRecord findGameById(long id);
  public void updateGame(ProvinceRecord res);
  public ProvinceRecord getGameByCode(String code);
  
  public long insertSession(Assignment res);  
  
  public List queryRows(String[] params);
  public List queryFiltered(String[] params);
  public void applyUpdate(String[] params);
  public void removeRows(String[] params);
  public void clearTable(String[] params);
  
  public SQLiteDatabase getDatabase(); 
  public void populateDatabase(SplashActivity.LoadingTask.ProgressListener listener);
  public void upgradeDatabase(SplashActivity.LoadingTask.ProgressListener listener);

  public List queryAllRecords(String[] params);
  public List queryHistory(String[] params);
  public void updateWhere(String[] params);
  public void removeWhere(String[] params);
  public void deleteWhere(String[] params);
  public Bitmap loadThumbnail(long mapId, int color, int size, boolean showText);
  /**
   * Same signature as HiDao.queryRoundStats, so an implementation can pass the call straight
   * through.
   */
  public RoundHolder queryRoundStats(String[] params);
  public Province findJournalByName(String name);
  public CountryRecord findMatchByName(String text);
  public CountryRecord findMatchById(long id);
  public void deleteMatches(String[] params);
  public RegionRecord findRegion(String label);
  
}
