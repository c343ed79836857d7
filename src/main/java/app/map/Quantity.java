/*
 * Pairs a Tag with a double value, parcelled as the nested Tag followed by the value, while
 * toString shows the Tag's name.
 */
package app.map;

import android.os.Parcel;
import android.os.Parcelable;

public class Quantity implements Parcelable
{
  private Tag tag;
  private double value;

  public int describeContents()
  {
    return 0;
  }

  public String toString()
  {
    return tag.getName();
  }

  public void writeToParcel(Parcel out, int flags) 
  {
    // The Tag is written with its own writeToParcel, so reading it back needs Tag's class loader
    // and the same order.
    out.writeParcelable(tag, flags);
    out.writeDouble(value);
  }

  public static final Parcelable.Creator<Quantity> CREATOR = new Parcelable.Creator<Quantity>()
  {
    public Quantity createFromParcel(Parcel in)
    {
      return new Quantity(in); 
    }

    public Quantity[] newArray(int size)
    {
      return new Quantity[size];
    } 
  }; 

  public Quantity(Tag tag, double value)
  {
    this.tag = tag;
    this.value = value;
  }

  private Quantity(Parcel in)
  {
    // A failed read is swallowed and leaves the unread fields at null or 0.
    try
    {
      tag = in.readParcelable(Tag.class.getClassLoader());
      value = in.readDouble();
    }
    catch(Exception ex)
    {}
  }

  public Tag getTag()
  {
    return tag;
  }

  public double getValue()
  {
    return value;
  }
}
