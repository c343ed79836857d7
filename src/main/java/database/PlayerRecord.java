/*
 * Plain holder for one player, whose getters and setters only copy values. StepDao builds it from
 * mc joined to co and takes the country fields from co. It writes back only parentId and
 * provinceId, as ma_id and co_id, so setting any other field changes this object alone.
 */
package database;

/**
 * One row of table mc: a country (provinceId, a ProvinceRecord) taking part in a page (parentId,
 * a CountryRecord). code, name, description, type, imageId and color are read from the country
 * when the row is loaded.
 */
public class PlayerRecord extends BaseRecord {
    private long parentId;
    private long provinceId;
    /**
     * code, name, description, flagName and label arrive through StepDao's text helper, which
     * turns a NULL column into an empty string, so once loaded they are never null.
     */
    private String code;
    private String name;
    private String description;
    private int type;
    private int imageId;
    private String flagName;
    /**
     * Loaded from co.co_category, the country's category column, not from any colour column.
     */
    private int color;
    private int status;
    private String label;

    public PlayerRecord() {
    }

    /**
     * Argument order follows the column order of StepDao's select, id first.
     */
    public PlayerRecord(long id, long parentId, long provinceId, String code, String name,
                        String description, int type, int imageId, String flagName, int color,
                        int status, String label) {
        this.id = id;
        this.parentId = parentId;
        this.provinceId = provinceId;
        this.code = code;
        this.name = name;
        this.description = description;
        this.type = type;
        this.imageId = imageId;
        this.flagName = flagName;
        this.color = color;
        this.status = status;
        this.label = label;
    }

    public long getParentId() {return parentId;}
    public long getProvinceId() {return provinceId;}
    public String getCode() {return code;}
    public String getName() {return name;}
    public String getDescription() {return description;}
    public int getType() {return type;}
    public int getImageId() {return imageId;}
    public String getFlagName() {return flagName;}
    public int getColor() {return color;}
    public int getStatus() {return status;}
    public String getLabel() {return label;}

    public void setParentId(long value) {this.parentId = value;}
    public void setProvinceId(long value) {this.provinceId = value;}
    public void setCode(String value) {this.code = value;}
    public void setName(String value) {this.name = value;}
    public void setDescription(String value) {this.description = value;}
    public void setType(int value) {this.type = value;}
    public void setImageId(int value) {this.imageId = value;}
    public void setFlagName(String value) {this.flagName = value;}
    public void setColor(int value) {this.color = value;}
    public void setStatus(int value) {this.status = value;}
    public void setLabel(String value) {this.label = value;}
}
