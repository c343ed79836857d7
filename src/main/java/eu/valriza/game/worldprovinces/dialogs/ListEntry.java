package eu.valriza.game.worldprovinces.dialogs;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Picker entry data, plus cached small (icon) and large (flag) drawables that EntryListAdapter
 * sets. Only the plain fields are read from a parcel, not the drawables.
 */
public class ListEntry implements DialogChoice {

  private long id; //Storing Id of selected entry
  private String code; //Storing Code of selected entry
  private String name; //Storing Name of selected entry
  private String description; //Storing description of selected entry
  private int kind; //Storing kind of selected entry
  private int iconId; //Storing icon Id of selected entry
  private int group; //Storing different groups of selected entry
  private Drawable icon; //Stores icon
  private Drawable flag; //Stores flag
  
  //To set creator method
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
  	
    @Override
    // Create item from a set of readable values
    public ListEntry createFromParcel(Parcel in) {
    	
      return new ListEntry(in);
      
    }
    
    @Override
    // Create list of items with the specified size
    public ListEntry[] newArray(int size) {
    	
      return new ListEntry[size];
      
    }
    
  };

  public String getCode() {
  	
    return code;
    
  }

  public int getGroup() {
  	
    return group;
    
  }

  public String getDescription() {
  	
    return description;
    
  }

  public int getIconId() {
  	
    return iconId;
    
  }
  //To get icons
  public Drawable getIcon() {
  	
    return icon;
    
  }
  //To get flags
  public Drawable getFlag() {
  	
    return flag;
    
  }
  
  public long getId() {
  	
    return id;
    
  }
  //To get the entry name
  public String getName() {
  	
    return name;
    
  }
  
  public int getKind() {
  	
    return kind;
    
  }

  public void setIcon(Drawable icon) {
  	
    this.icon = icon;
    
  }
  
  public void setFlag(Drawable flag) {
  	
    this.flag = flag;
    
  }
  
  @Override
  public String toString() {
  	
    return getName();
    
  }
  
  /*
   * Input data to identify selected entry
   */
  public ListEntry(long id, String code, String name,
  	
    int kind, int iconId, String description, int group) {
    	
    this.id = id;
    this.code = code;
    this.name = name;
    this.kind = kind;
    this.iconId = iconId;
    this.description = description;
    this.group = group;
    
    icon = null;
    flag = null;
    
  }
  
  // Read fields from a Parcel
  private ListEntry(Parcel in) {
  	
    // Fields are read in a fixed order: id, code, name, kind, iconId, description, group. If a
    // read fails, the remaining fields keep their defaults.
    try {
    	
      this.id = in.readLong();
      this.code = in.readString();
      this.name = in.readString();
      this.kind = in.readInt();
      this.iconId = in.readInt();
      this.description = in.readString();
      this.group = in.readInt();
      
    } catch (Exception e) {
    	//
    }
    
  }
  

  // The picker's choice that MainActivity hands to MapFragment.applyChoice (msg 30)
  public int getValue() {

    return (int) id;

  }
}
