package rounds;

import java.util.List;

import app.util.AppMethods;
import app.util.DateFormats;
import app.util.GameDbQueries;
import database.CountryRecord;
import database.DataAccess;
import database.RoundHolder;
import eu.valriza.game.worldprovinces.TMApplication;

/**
 * The rounds of one page's history (table hi). Each recorded change gets the round after the
 * page's current round, and the page's current round then moves to it; a previous round undoes
 * the changes of the current round and a next round redoes those of the following one. A range
 * above 0 keeps only that many rounds.
 */
public class MapStateHelper {
    private TMApplication app;
    private DataAccess data;
    private long worldId;
    private int range;

    public MapStateHelper(TMApplication app, long worldId, int range) {
        this.app = app;
        this.data = app.getDataManager();
        this.worldId = worldId;
        this.range = range;
    }

    private String id(long value) {
        return AppMethods.longToString(value);
    }

    /**
     * Holds one item per round stored for the page.
     */
    public RoundHolder getCurrentRounds() {
        return data.queryRoundStats(new String[]{"02", id(worldId)});
    }

    /**
     * The first stored round.
     */
    public RoundHolder getFirstRound() {
        return data.queryRoundStats(new String[]{"03", id(worldId)});
    }

    /**
     * The last stored round.
     */
    public RoundHolder getLastRound() {
        return data.queryRoundStats(new String[]{"04", id(worldId)});
    }

    /**
     * Changes of the (province, country) rows with the page's ids back to the old countries.
     */
    public void undoRound(long pageId, int round) {
        data.applyUpdate(new String[]{"03", id(pageId), AppMethods.intToString(round)});
    }

    /**
     * Applies the recorded changes of that round again.
     */
    public void redoRound(long pageId, int round) {
        data.applyUpdate(new String[]{"04", id(pageId), AppMethods.intToString(round)});
    }

    public int getRoundIndex() {
        return GameDbQueries.findPageById(app, worldId).getCurrentRound();
    }

    public void setRoundIndex(int round) {
        CountryRecord page = GameDbQueries.findPageById(app, worldId);
        page.setCurrentRound(round);
        data.insertMatch(page);
    }

    public void setCounter(int round) {
        setRoundIndex(round);
    }

    /**
     * The (province, new country, old country) codes of the changes in that round.
     */
    public List getListItems(long pageId, int round) {
        return data.queryPlayers(new String[]{"1031", id(pageId), AppMethods.intToString(round)});
    }

    /**
     * Drops the rounds after the current one, which a new change replaces.
     */
    public void clearLaterRounds() {
        data.deleteWhere(new String[]{"02", id(worldId), AppMethods.intToString(getRoundIndex())});
    }

    /**
     * Drops the rounds that fall out of the kept range.
     */
    public void clearLaterAssignments() {
        if (range > 0) {
            data.deleteWhere(new String[]{"03", id(worldId), AppMethods.intToString(getRoundIndex() + 1 - range)});
        }
    }

    private String nextRound() {
        return AppMethods.intToString(getRoundIndex() + 1);
    }

    private String now() {
        return AppMethods.longToString(DateFormats.getCurrentTimeMillis());
    }

    /**
     * One province row moves from one country's player to another's.
     */
    public void recordAssignment(long assignmentId, long oldPlayerId, long newPlayerId) {
        data.applyUpdate(new String[]{"01", id(assignmentId), id(oldPlayerId), id(newPlayerId), now(), nextRound()});
    }

    /**
     * Every province of either player moves to the other.
     */
    public void recordSwap(long firstPlayerId, long secondPlayerId, long pageId) {
        String round = nextRound();
        data.applyUpdate(new String[]{"02", id(secondPlayerId), now(), round, id(firstPlayerId), id(pageId)});
        data.applyUpdate(new String[]{"02", id(firstPlayerId), now(), round, id(secondPlayerId), id(pageId)});
    }

    /**
     * The provinces the owner holds of this page move to the player.
     */
    public void recordRelease(long playerId, long pageId, int number, long ownerPlayerId) {
        data.applyUpdate(new String[]{"06", id(playerId), now(), nextRound(), id(pageId), id(pageId), id(ownerPlayerId)});
    }

    /**
     * The provinces of a country move to the player.
     */
    public void recordAssign(long countryId, long playerId, long pageId) {
        data.applyUpdate(new String[]{"05", id(playerId), now(), nextRound(), id(countryId), id(pageId)});
    }

    /**
     * The last recorded round.
     */
    public long getLatestItemId() {
        return getLastRound().round;
    }

    /**
     * Makes the recorded round the page's current round.
     */
    public void markItem(long round) {
        setRoundIndex((int) round);
    }
}
