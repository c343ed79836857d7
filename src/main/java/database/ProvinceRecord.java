/*
 * Plain holder for one country; getters and setters only copy values, and the byte array is handed
 * out as is, not copied. Leaving out thumbnail and icon, the fields from code to count follow, in
 * order, the columns of TableSql.CO after _id, so each field's column is found by position.
 * displayName, rowType and the three list texts have no column.
 */
package database;

import android.graphics.drawable.Drawable;

/**
 * One row of table co: a country, from the countries array or made by the province editor.
 * thumbnail and icon are not stored; the lists fill them.
 */
public class ProvinceRecord extends BaseRecord {
    private String code;
    /**
     * Sits in the place of co_type, the int column StepDao loads into PlayerRecord's type; the
     * String field named type sits in the place of co_info.
     */
    private int itemType;
    private String resourceName;
    private int status;
    /**
     * Place of co_res_id, which StepDao loads as PlayerRecord's imageId.
     */
    private int resourceId;
    private String name;
    private String imagePath;
    private String type;
    /**
     * Place of co_tag, which StepDao loads as PlayerRecord's label.
     */
    private String tag;
    private String flag;
    private String center;
    /**
     * Place of co_category, which StepDao loads as PlayerRecord's color.
     */
    private int category;
    /**
     * Place of the BLOB column co_image; since the getter and setter pass the same array object,
     * writing into it changes this record.
     */
    private byte[] image;
    /**
     * Raw text; nothing here parses it or checks that it is JSON.
     */
    private String parentJson;
    private String childName;
    private String description;
    private Drawable thumbnail;
    private Drawable icon;
    private String extra;
    private String parentCode;
    /**
     * Place of co.ma_id, which Polygon, StepDao and TagDao treat as the country's own page. A
     * status-1 page that no co row names with ma_id above 0 counts as stale, and their deleteWhere
     * methods remove it with its mc and pc rows. The column default 0 names no page.
     */
    private long regionId;
    private int count;

    /**
     * Leaves every field at 0 or null until setters fill it.
     */
    public ProvinceRecord() {
    }

    /**
     * Argument order matches the field order, with the two drawables between description and
     * extra; displayName, rowType and the list texts are not taken and stay 0 or null.
     */
    public ProvinceRecord(long id, String code, int itemType, String resourceName, int status,
                          int resourceId, String name, String imagePath, String type, String tag,
                          String flag, String center, int category, byte[] image, String parentJson,
                          String childName, String description, Drawable thumbnail, Drawable icon,
                          String extra, String parentCode, long regionId, int count) {
        this.id = id;
        this.code = code;
        this.itemType = itemType;
        this.resourceName = resourceName;
        this.status = status;
        this.resourceId = resourceId;
        this.name = name;
        this.imagePath = imagePath;
        this.type = type;
        this.tag = tag;
        this.flag = flag;
        this.center = center;
        this.category = category;
        this.image = image;
        this.parentJson = parentJson;
        this.childName = childName;
        this.description = description;
        this.thumbnail = thumbnail;
        this.icon = icon;
        this.extra = extra;
        this.parentCode = parentCode;
        this.regionId = regionId;
        this.count = count;
    }

    public String getCode() {return code;}
    public int getItemType() {return itemType;}
    public String getResourceName() {return resourceName;}
    public int getStatus() {return status;}
    public int getResourceId() {return resourceId;}
    public String getName() {return name;}
    public String getImagePath() {return imagePath;}
    public String getType() {return type;}
    public String getTag() {return tag;}
    public String getFlag() {return flag;}
    public String getCenter() {return center;}
    public int getCategory() {return category;}
    public byte[] getImage() {return image;}
    public String getParentJson() {return parentJson;}
    public String getChildName() {return childName;}
    public String getDescription() {return description;}
    public Drawable getThumbnail() {return thumbnail;}
    public Drawable getIcon() {return icon;}
    public String getExtra() {return extra;}
    public String getParentCode() {return parentCode;}
    public long getRegionId() {return regionId;}
    public int getCount() {return count;}

    public void setCode(String value) {this.code = value;}
    public void setItemType(int value) {this.itemType = value;}
    public void setResourceName(String value) {this.resourceName = value;}
    public void setStatus(int value) {this.status = value;}
    public void setResourceId(int value) {this.resourceId = value;}
    public void setName(String value) {this.name = value;}
    public void setImagePath(String value) {this.imagePath = value;}
    public void setType(String value) {this.type = value;}
    public void setTag(String value) {this.tag = value;}
    public void setFlag(String value) {this.flag = value;}
    public void setCenter(String value) {this.center = value;}
    public void setCategory(int value) {this.category = value;}
    public void setImage(byte[] value) {this.image = value;}
    public void setParentJson(String value) {this.parentJson = value;}
    public void setChildName(String value) {this.childName = value;}
    public void setDescription(String value) {this.description = value;}
    public void setThumbnail(Drawable value) {this.thumbnail = value;}
    public void setIcon(Drawable value) {this.icon = value;}
    public void setExtra(String value) {this.extra = value;}
    public void setParentCode(String value) {this.parentCode = value;}
    public void setRegionId(long value) {this.regionId = value;}
    public void setCount(int value) {this.count = value;}

    // editors: the name shown in the page editor's entry list, not stored
    private String displayName;
    public String getDisplayName() {return displayName;}
    public void setDisplayName(String value) {this.displayName = value;}

    // List-only values (not stored): the provinces list's row type (1 = ad row) and its texts
    private int rowType;
    private String typeText;
    private String continentText;
    private String subContinentText;
    public int getRowType() {return rowType;}
    public void setRowType(int value) {this.rowType = value;}
    public String getTypeText() {return typeText;}
    public void setTypeText(String value) {this.typeText = value;}
    public void setContinentText(String value) {this.continentText = value;}
    public void setSubContinentText(String value) {this.subContinentText = value;}
}
