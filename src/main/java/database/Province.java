/*
 * Plain holder for one province, whose getters and setters just read or write their fields with no
 * checks. The fields from code to alternateName follow, in order, the columns of TableSql.PR after
 * _id, so each one's column is found by position. The two drawables, itemType and iconId have no
 * column. Instances are filled either through the full constructor or field by field after the
 * empty one.
 */
package database;

import android.graphics.drawable.Drawable;

/**
 * One row of table pr: a province of the provinces array, owned at start by country countryId.
 * The drawables are not stored; the lists fill them.
 */
public class Province extends BaseRecord {
    private String code;
    /**
     * Pairs with pr.co_id, a foreign key to co._id; TagDao's page fill gives the province to the
     * page's player whose mc.co_id equals this value.
     */
    private long countryId;
    private int typeId;
    /**
     * Text, like its column pr_res, while the neighbouring typeId and population are ints.
     */
    private String resId;
    private int population;
    private String name;
    private String localName;
    private String description;
    private int level;
    private int status;
    private String imagePath;
    private String label;
    private String alternateName;
    /**
     * Holding Drawable references keeps their images reachable as long as this object is, though
     * nothing here loads or frees them.
     */
    private Drawable largeDrawable;
    private Drawable smallDrawable;

    /**
     * Leaves every field at 0 or null, drawables included, until setters fill them.
     */
    public Province() {
    }

    /**
     * Takes all fields except itemType and iconId, which stay 0 until their setters run; either
     * drawable may be passed as null.
     */
    public Province(long id, String code, long countryId, int typeId, String resId, int population,
                    String name, String localName, String description, int level, int status,
                    String imagePath, String label, String alternateName,
                    Drawable largeDrawable, Drawable smallDrawable) {
        this.id = id;
        this.code = code;
        this.countryId = countryId;
        this.typeId = typeId;
        this.resId = resId;
        this.population = population;
        this.name = name;
        this.localName = localName;
        this.description = description;
        this.level = level;
        this.status = status;
        this.imagePath = imagePath;
        this.label = label;
        this.alternateName = alternateName;
        this.largeDrawable = largeDrawable;
        this.smallDrawable = smallDrawable;
    }

    public String getCode() {return code;}
    public long getCountryId() {return countryId;}
    public int getTypeId() {return typeId;}
    public String getResId() {return resId;}
    public int getPopulation() {return population;}
    public String getName() {return name;}
    public String getLocalName() {return localName;}
    public String getDescription() {return description;}
    public int getLevel() {return level;}
    public int getStatus() {return status;}
    public String getImagePath() {return imagePath;}
    public String getLabel() {return label;}
    public String getAlternateName() {return alternateName;}
    public Drawable getLargeDrawable() {return largeDrawable;}
    public Drawable getSmallDrawable() {return smallDrawable;}

    public void setCode(String value) {this.code = value;}
    public void setCountryId(long value) {this.countryId = value;}
    public void setTypeId(int value) {this.typeId = value;}
    public void setResId(String value) {this.resId = value;}
    public void setPopulation(int value) {this.population = value;}
    public void setName(String value) {this.name = value;}
    public void setLocalName(String value) {this.localName = value;}
    public void setDescription(String value) {this.description = value;}
    public void setLevel(int value) {this.level = value;}
    public void setStatus(int value) {this.status = value;}
    public void setImagePath(String value) {this.imagePath = value;}
    public void setLabel(String value) {this.label = value;}
    public void setAlternateName(String value) {this.alternateName = value;}
    public void setLargeDrawable(Drawable value) {this.largeDrawable = value;}
    public void setSmallDrawable(Drawable value) {this.smallDrawable = value;}

    // List-only values (not stored): the names list's row type (1 = ad row) and the parent's icon
    private int itemType;
    private int iconId;
    public int getItemType() {return itemType;}
    public void setItemType(int value) {this.itemType = value;}
    /**
     * Reads the field that setIconId writes, so the two differently named methods share one value.
     */
    public int getImageResId() {return iconId;}
    public void setIconId(int value) {this.iconId = value;}
}
