package database;

/**
 * One row of table pc: province provinceId (a Province) held by player playerId (a PlayerRecord)
 * on that player's page; value keeps the player it had at the first fill. provinceName and
 * regionName (the province code and its holder's country code) are read with the row.
 */
public class Assignment extends BaseRecord {
    private long playerId;
    private long provinceId;
    private long value;
    private String provinceName;
    private String regionName;

    public Assignment(long id, long playerId, long provinceId, long value, String provinceName,
                      String regionName) {
        this.id = id;
        this.playerId = playerId;
        this.provinceId = provinceId;
        this.value = value;
        this.provinceName = provinceName;
        this.regionName = regionName;
    }

    public long getPlayerId() {return playerId;}
    public long getProvinceId() {return provinceId;}
    public long getValue() {return value;}
    public String getProvinceName() {return provinceName;}
    public String getRegionName() {return regionName;}

    public void setPlayerId(long v) {this.playerId = v;}
    public void setProvinceId(long v) {this.provinceId = v;}
    public void setValue(long v) {this.value = v;}
    public void setProvinceName(String v) {this.provinceName = v;}
    public void setRegionName(String v) {this.regionName = v;}
}
