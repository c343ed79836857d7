/*
 * Holds a timestamp and an int index that travel through a parcel as a long then an int, and
 * toString formats the timestamp with AppMethods.longToString.
 */
package app.map;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.AppMethods;

public class TimedValue implements Parcelable
{
  private long timestamp;
  private int index;

  public int describeContents()
  {
    return 0;
  }

  public String toString()
  {
    return AppMethods.longToString(timestamp);
  }

  public void writeToParcel(Parcel out, int flags) 
  {
    out.writeLong(timestamp);
    out.writeInt(index);
  }

  public static final Parcelable.Creator<TimedValue> CREATOR = new Parcelable.Creator<TimedValue>()
  {
    public TimedValue createFromParcel(Parcel in)
    {
      return new TimedValue(in); 
    }

    public TimedValue[] newArray(int size)
    {
      return new TimedValue[size];
    } 
  }; 

  /**
   * The only constructor is this private parcel reader, so instances come only from CREATOR; a
   * failed read is swallowed and leaves the unread fields at 0.
   */
  private TimedValue(Parcel in)
  {
    try
    {
      timestamp = in.readLong();
      index = in.readInt();
    }
    catch(Exception ex)
    {}
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  public int getIndex()
  {
    return index;
  }
}
