/*
 * Pairs a Notice with a double weight and parcels them as the nested Notice followed by the
 * weight, while toString shows the Notice's title.
 */
package app.map;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemWeight implements Parcelable
{
  private Notice item;
  private double weight;

  public int describeContents()
  {
    return 0;
  }

  public String toString()
  {
    return item.getTitle();
  }

  public void writeToParcel(Parcel out, int flags) 
  {
    // The Notice is written as a nested Parcelable, so reading it back needs Notice's class loader
    // and the same order.
    out.writeParcelable(item, flags);
    out.writeDouble(weight);
  }

  public static final Parcelable.Creator<ItemWeight> CREATOR = new Parcelable.Creator<ItemWeight>()
  {
    public ItemWeight createFromParcel(Parcel in)
    {
      return new ItemWeight(in); 
    }

    public ItemWeight[] newArray(int size)
    {
      return new ItemWeight[size];
    } 
  }; 

  public ItemWeight(Notice item, double weight)
  {
    this.item = item;
    this.weight = weight;
  }

  private ItemWeight(Parcel in)
  {
    // A failed read is swallowed and leaves the unread fields at null or 0.
    try
    {
      this.item = in.readParcelable(Notice.class.getClassLoader());
      this.weight = in.readDouble();
    }
    catch(Exception ex)
    {}
  }
}
