/*
 * Holds one page's map world in untyped lists and answers look-ups with linear scans that match
 * ids or codes and return the first hit, or null. Ownership lives in the Army entries: an army's
 * own id is the owning country's id, while its province gives the province. getArmiesOfCountry,
 * getTrackStats and the update methods all read or rewrite those ids, and countries are found
 * through their Region2 owner. Only the world id, level and saved-state string travel through a
 * Parcel; every list comes back empty after unparcelling and has to be refilled through the
 * setters.
 */
package eu.valriza.game.worldprovinces;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import app.map.Army;
import app.map.Item;
import app.map.Region2;
import app.map.RegionListener;
import app.map.Track;
import database.ResourceRecord;
import map.Province;

/**
 * The world of one page as the map draws it: the provinces (Items) from the game data, the
 * countries (Region2), one Army per owned province (its id is the owner country's id), a Track per
 * country, and the per-country states (highlights) that MapFragment reads from the database.
 */
public class GameState implements Parcelable {
    public static int INACTIVE = 0;
    public static int TYPE_PROVINCE = 1;
    /**
     * TYPE_LOBBY has the same value as TYPE_PROVINCE, so a stored 1 cannot tell the two apart.
     */
    public static int TYPE_LOBBY = TYPE_PROVINCE;
    public static int TYPE_LOBBY_HIDDEN = 2;
    public static int TYPE_REGION = 3;
    public static int TYPE_NEUTRAL = 4;
    public static int TYPE_SEA = 5;
    public static int TYPE_LAKE = 6;
    public static int TYPE_TERRITORY = 7;
    public static int TYPE_LOCKED = 8;
    public static int TYPE_RESERVED = 9;

    private long worldId = 0;
    private int level = 0;
    private String savedState = "";
    private long playerRegionId = 0;
    private ArrayList provinces = new ArrayList();
    private ArrayList regions = new ArrayList();
    private ArrayList armies = new ArrayList();
    private ArrayList tracks = new ArrayList();
    private ArrayList history = new ArrayList();
    private ArrayList turns = new ArrayList();
    private ArrayList moves = new ArrayList();
    private ArrayList events = new ArrayList();
    private ArrayList highlights = new ArrayList();
    private ArrayList queue = new ArrayList();
    private ArrayList featureMap = new ArrayList();
    private ArrayList listeners = new ArrayList();
    private RoundState roundState = new RoundState();

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a change to one order
     * must be made in the other.
     */
    public static final Parcelable.Creator<GameState> CREATOR = new Parcelable.Creator<GameState>() {
        public GameState createFromParcel(Parcel in) {
            GameState state = new GameState();
            state.worldId = in.readLong();
            state.level = in.readInt();
            state.savedState = in.readString();
            return state;
        }

        public GameState[] newArray(int size) {
            return new GameState[size];
        }
    };

    public GameState() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these three fields are written; the lists, the player region and the round state
        // are not parcelled.
        dest.writeLong(worldId);
        dest.writeInt(level);
        dest.writeString(savedState);
    }

    public static class RoundState {
        private int statusId = 0;

        public int getStatusId() {
            return statusId;
        }
    }

    public static class TrackStats {
        /**
         * Sum of the areas of the provinces a country owns, filled by getTrackStats.
         */
        public int area = 0;
    }

    public long getWorldId() { return worldId; }
    public void setWorldId(long worldId) { this.worldId = worldId; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public String getSavedState() { return savedState; }
    public void setSavedState(String savedState) { this.savedState = savedState; }
    /**
     * Getters hand out the stored list itself and setters keep the list they are given, so changes
     * made through either reference show up here.
     */
    public ArrayList getProvinces() { return provinces; }
    public void setProvinces(ArrayList provinces) { this.provinces = provinces; }
    public ArrayList getRegions() { return regions; }
    public void setRegions(ArrayList regions) { this.regions = regions; }
    public ArrayList getArmies() { return armies; }
    public void setArmies(ArrayList armies) { this.armies = armies; }
    public ArrayList getTracks() { return tracks; }
    public void setTracks(ArrayList tracks) { this.tracks = tracks; }
    public ArrayList getHistory() { return history; }
    public void setHistory(ArrayList history) { this.history = history; }
    public ArrayList getTurns() { return turns; }
    public void setTurns(ArrayList turns) { this.turns = turns; }
    public ArrayList getMoves() { return moves; }
    public void setMoves(ArrayList moves) { this.moves = moves; }
    public ArrayList getEvents() { return events; }
    public void setEvents(ArrayList events) { this.events = events; }
    public ArrayList getHighlights() { return highlights; }
    public void setHighlights(ArrayList highlights) { this.highlights = highlights; }
    public ArrayList getQueue() { return queue; }
    /**
     * getFeatures returns the provinces list, not featureMap.
     */
    public ArrayList getFeatures() { return provinces; }
    public ArrayList getFeatureMap() { return featureMap; }
    public RoundState getRoundState() { return roundState; }

    public void addTrack(Track track) {
        tracks.add(track);
    }

    public void addListener(RegionListener listener) {
        listeners.add(listener);
    }

    /**
     * Look-ups here are linear scans, so there is no index to build.
     */
    public void rebuildIndex(int kind) {
    }

    public void setPlayerRegion(int player, long regionId) {
        playerRegionId = regionId;
    }

    public void restoreState(int step, Object source) {
    }

    public void recalculate() {
    }

    /**
     * The clear methods swap in new lists rather than emptying the old ones, so a list taken
     * earlier from a getter keeps its old contents.
     */
    public void clearOwners() {
        regions = new ArrayList();
    }

    public void clearChildren() {
        provinces = new ArrayList();
    }

    public void clearLevelData() {
        armies = new ArrayList();
        tracks = new ArrayList();
        history = new ArrayList();
        turns = new ArrayList();
        moves = new ArrayList();
        events = new ArrayList();
    }

    public void clearLevelCache() {
        highlights = new ArrayList();
        queue = new ArrayList();
    }

    /**
     * Drops the per-level lists and the cached highlights and queue, but keeps provinces and
     * regions.
     */
    public void reset() {
        clearLevelData();
        clearLevelCache();
    }

    public void load(int mode, Object callback) {
    }

    public void sync(TMApplication app) {
    }

    public Item getItem(long id) {
        for (int i = 0; i < provinces.size(); i++) {
            Item item = (Item) provinces.get(i);
            // Provinces are matched by the id of their key; the scan stops at the first match.
            if (item.getKey().getId() == id) {
                return item;
            }
        }
        return null;
    }

    public Item getItem(String code) {
        for (int i = 0; i < provinces.size(); i++) {
            Item item = (Item) provinces.get(i);
            // Codes are compared with equals, so the match is case-sensitive.
            if (item.getKey().getName().equals(code)) {
                return item;
            }
        }
        return null;
    }

    public Item findProvince(long id) {
        return getItem(id);
    }

    /**
     * The army of a province, found by the province id.
     */
    public Army getArmy(long provinceId) {
        for (int i = 0; i < armies.size(); i++) {
            Army army = (Army) armies.get(i);
            // An army is matched by its province's id, because the army's own id is the owner
            // country's id.
            if (army.getProvince().getId() == provinceId) {
                return army;
            }
        }
        return null;
    }

    public Army getArmy(String provinceCode) {
        for (int i = 0; i < armies.size(); i++) {
            Army army = (Army) armies.get(i);
            if (army.getProvince().getName().equals(provinceCode)) {
                return army;
            }
        }
        return null;
    }

    public ArrayList getArmiesOfCountry(long countryId) {
        ArrayList result = new ArrayList();
        for (int i = 0; i < armies.size(); i++) {
            Army army = (Army) armies.get(i);
            // Every army whose id equals the country id is one province that country owns.
            if (army.getId() == countryId) {
                result.add(army);
            }
        }
        return result;
    }

    public int getProvinceCount(long countryId) {
        // Since there is one army per owned province, the army count is the province count.
        return getArmiesOfCountry(countryId).size();
    }

    public int getTotalCount() {
        return armies.size();
    }

    public Region2 getRegion(long id) {
        for (int i = 0; i < regions.size(); i++) {
            Region2 region = (Region2) regions.get(i);
            // A region is matched by its owner's id, so the id passed in is a country id.
            if (region.getOwner().getId() == id) {
                return region;
            }
        }
        return null;
    }

    public Region2 getRegion(String code) {
        for (int i = 0; i < regions.size(); i++) {
            Region2 region = (Region2) regions.get(i);
            // The country code is compared with the owner's title.
            if (region.getOwner().getTitle().equals(code)) {
                return region;
            }
        }
        return null;
    }

    public Track getTrack(long countryId) {
        for (int i = 0; i < tracks.size(); i++) {
            Track track = (Track) tracks.get(i);
            if (track.getOwner().getId() == countryId) {
                return track;
            }
        }
        return null;
    }

    public Track getTrackByCode(String code) {
        Region2 region = getRegion(code);
        // Goes from code to region to owner id to track; a missing region or a missing track both
        // give null.
        return region == null ? null : getTrack(region.getOwner().getId());
    }

    public Track getTrackByItem(long provinceId) {
        Army army = getArmy(provinceId);
        // Goes from province to its army, whose id is the owner country, then to that country's
        // track.
        return army == null ? null : getTrack(army.getId());
    }

    /**
     * For example, a country owning armies on provinces of area 3 and 5 gets area 8; an army whose
     * province is not in the provinces list adds nothing.
     */
    public TrackStats getTrackStats(Track track) {
        TrackStats stats = new TrackStats();
        ArrayList owned = getArmiesOfCountry(track.getOwner().getId());
        for (int i = 0; i < owned.size(); i++) {
            Item item = getItem(((Army) owned.get(i)).getProvince().getId());
            if (item != null) {
                stats.area += item.getArea();
            }
        }
        return stats;
    }

    public ArrayList getIntervals(Track track) {
        return new ArrayList();
    }

    public app.map.Ticket getTicket(int kind) {
        return null;
    }

    public Province getProvinceByCode(String code) {
        // Searches the highlights list, not the provinces, so the code here is a country code, and
        // every highlight must be a Province or the cast fails.
        for (int i = 0; i < highlights.size(); i++) {
            Province province = (Province) highlights.get(i);
            if (province.getCode().equals(code)) {
                return province;
            }
        }
        return null;
    }

    /**
     * The province's owner becomes the country with this code.
     */
    public void updateLabel(String provinceCode, String countryCode) {
        // The army is found by province code and the region by country code.
        Army army = getArmy(provinceCode);
        Region2 region = getRegion(countryCode);
        // If the province has no army or the code has no region, ownership stays as it was.
        if (army != null && region != null) {
            army.setId(region.getOwner().getId());
        }
    }

    /**
     * The owner of the province and the country with this code swap all their provinces.
     */
    public void updateTag(String provinceCode, String countryCode) {
        Army army = getArmy(provinceCode);
        Region2 region = getRegion(countryCode);
        if (army != null && region != null) {
            // Example: if the province's owner is 1 and the code's country is 2, every army with
            // id 1 gets 2 and every army with id 2 gets 1 in one pass. If both ids are the same,
            // each army keeps its id.
            long first = army.getId();
            long second = region.getOwner().getId();
            for (int i = 0; i < armies.size(); i++) {
                Army a = (Army) armies.get(i);
                if (a.getId() == first) {
                    a.setId(second);
                } else if (a.getId() == second) {
                    a.setId(first);
                }
            }
        }
    }

    /**
     * Applies history records (province code, new country code) to the owners. Without records
     * ("Select all"), the country with this code takes back its own provinces.
     */
    public void updateResources(String countryCode, List records) {
        // With null records, each province whose layer equals the country code is handed back to
        // that country, one updateLabel call per province.
        if (records == null) {
            for (int i = 0; i < provinces.size(); i++) {
                Item item = (Item) provinces.get(i);
                if (item.getLayer().equals(countryCode)) {
                    updateLabel(item.getKey().getName(), countryCode);
                }
            }
            return;
        }
        for (int i = 0; i < records.size(); i++) {
            // Entries that are not ResourceRecord are skipped; a record's path is the province
            // code and its label the country code.
            if (records.get(i) instanceof ResourceRecord) {
                ResourceRecord record = (ResourceRecord) records.get(i);
                updateLabel(record.getPath(), record.getLabel());
            }
        }
    }
}
