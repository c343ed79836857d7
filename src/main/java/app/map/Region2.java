/*
 * Holds a Notice owner with level, colour, order, label, description and a child list, and parcels
 * them all in declaration order. The constructor takes the colour as a string and stores it as a
 * packed ARGB int, so parcels carry only the int. Children are written as a typed list and read
 * back with ItemWeight.CREATOR, so the list is expected to hold ItemWeight objects.
 */
package app.map;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Region2 implements Parcelable
{
  private Notice owner;
  private int level;
  private int color;
  private int order;
  private String label;
  private String description;
  /**
   * Starts empty and is replaced when read from a parcel; getChildren returns this list itself, so
   * a caller's changes show up here.
   */
  private ArrayList children = new ArrayList();

  public int describeContents()
  {
    return 0;
  }

  public String toString()
  {
    return owner.getTitle();
  }

  public void writeToParcel(Parcel out, int flags) 
  {
    out.writeParcelable(owner, flags);
    out.writeInt(level);
    out.writeInt(color);
    out.writeInt(order);
    out.writeString(label);
    out.writeString(description);
    out.writeTypedList(children);
  }

  public static final Parcelable.Creator<Region2> CREATOR = new Parcelable.Creator<Region2>()
  {
    public Region2 createFromParcel(Parcel in)
    {
      return new Region2(in); 
    }

    public Region2[] newArray(int size)
    {
      return new Region2[size];
    } 
  };

  public Region2(Notice owner, int level, String color, int order, String label, String description)
  {
    this.owner = owner;
    this.level = level;
    // An empty string gives 0, which is fully transparent black; other strings go to
    // Color.parseColor, which throws IllegalArgumentException on text it cannot parse, and a null
    // string throws before that.
    this.color = (!color.equals("") ? Color.parseColor(color) : 0);
    this.order = order;
    this.label = label;
    this.description = description;
  }

  private Region2(Parcel in)
  {
    try
    {
      this.owner = in.readParcelable(Notice.class.getClassLoader());
      this.level = in.readInt();
      this.color = in.readInt();
      this.order = in.readInt();
      this.label = in.readString();
      this.description = in.readString();
      // readTypedList fills the list it is given, so a fresh list holds only the parcelled
      // children.
      children = new ArrayList();
      in.readTypedList(children, ItemWeight.CREATOR);
    }
    catch(Exception ex)
    {}
  }

  public Notice getOwner()
  {
    return owner;
  }

  public int getLevel()
  {
    return level;
  }

  public int getColor()
  {
    return color;
  }

  public int getOrder()
  {
    return order;
  }

  public String getLabel()
  {
    return label;
  }

  public String getDescription()
  {
    return description;
  }

  public ArrayList getChildren()
  {
    return children;
  }
}
