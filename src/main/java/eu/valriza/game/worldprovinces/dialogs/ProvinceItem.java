/*
 * Holds one province entry for the search list: identifiers, name, description, parent id, picture
 * source, type mask and two lazily loaded drawables. ProvinceItemAdapter reads imageSource to
 * decide how to load pictures. Zero means a drawable resource; any other value means the database
 * entry for the parent, or the extra string. The adapter stores the results through setThumbnail
 * and setImage. The filters in ProvinceSearchDialog match on name, typeMask and parentId.
 */
package eu.valriza.game.worldprovinces.dialogs;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class ProvinceItem
{
    private long provinceId = 0;
    private String code;
    private String name;
    private String description;
    private long parentId = 0;
    private int imageSource = 0;
    private int imageResId;
    private String extra;
 	private int typeMask = 0;

    /**
     * Both drawables start null and are filled by the adapter's background loader. Under low
     * memory the adapter may set image back to null, and the item is then loaded again when its
     * row is next bound.
     */
    private Drawable thumbnail = null;
    private Drawable image = null;

    
    public String getCode() {
    	return code;
    }
    

    public int getTypeMask() {
        return typeMask;
    }


    public String getDescription() {
        return description;
    }


    public long getParentId() {
        return parentId;
    }


    public String getExtra() {
        return extra;
    }


    public int getImageResId() {
        return imageResId;
    }


    public Drawable getThumbnail() {
        return thumbnail;
    }

    public Drawable getImage() {
        return image;
    }

    public String getName() {
        return name;
    }


    public long getProvinceId() {
        return provinceId;
    }


    public int getImageSource() {
        return imageSource;
    }


    public void setThumbnail(Drawable drw) {
        thumbnail = drw;
    }

    public void setImage(Drawable drw) {
        image = drw;
    }

    /**
     * Returns the name, so an item built with a null name has a null string form.
     */
    public String toString()
    {
        return getName();
    }


    /**
     * The background argument is stored as extra, which the adapter decodes into a picture when
     * the database holds none for the parent.
     */
    public ProvinceItem(long id, String code, String name, String description, long parentId,
        int imageSrc, int imageResId, String background, int typeMask)
    {
        this.provinceId = id;
        this.code = code;
        this.name = name;
        this.description = description;
        this.parentId = parentId;
        this.imageSource = imageSrc;
        this.imageResId = imageResId;
        this.extra = background;
        this.typeMask = typeMask;

        thumbnail = null;
        image = null;
    }


    /**
     * Fields are read in a fixed order: id, code, name, description, parent id, image source,
     * resource id, extra, type mask. If a read throws, the later fields keep their defaults and
     * the item is still created.
     */
    private ProvinceItem(Parcel in) {
        try {
            provinceId = in.readLong();
            code = in.readString();
            name = in.readString();
            description = in.readString();
            parentId = in.readLong();
            imageSource = in.readInt();
            imageResId = in.readInt();
            extra = in.readString();
            typeMask = in.readInt();
        }
        catch (Exception ex){
        }
    }


    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ProvinceItem createFromParcel(Parcel in) {
            return new ProvinceItem(in);
        }

        public ProvinceItem[] newArray(int size) {
            return new ProvinceItem[size];
        }
    };
}
