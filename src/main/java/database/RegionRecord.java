/*
 * Holds one key/value row with creation and update times; key and createTime are set only in the
 * constructor, while value and updateTime have setters.
 */
package database;

/**
 * One key/value row of the version table (key VERSION_DATA_DB holds the data version).
 */
public class RegionRecord extends BaseRecord {
    /**
     * Place of kv_key by field order, which TableSql.KV declares UNIQUE, so the table keeps at
     * most one row per key.
     */
    private String key;
    private long createTime;
    private long updateTime;
    private String value;

    public RegionRecord(String key, long createTime, long updateTime, String value) {
        this.key = key;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.value = value;
    }

    public String getKey() {return key;}
    public long getCreateTime() {return createTime;}
    public long getUpdateTime() {return updateTime;}
    public String getValue() {return value;}

    public void setValue(String value) {this.value = value;}
    public void setUpdateTime(long value) {this.updateTime = value;}
}
