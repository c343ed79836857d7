/*
 * Holds a span from start to end with a DiplomaticStatus kind and an int flags value, and moves it
 * through Android parcels by writing the four values in a fixed order that the private parcel
 * constructor reads back in the same order.
 */
package app.map;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.AppMethods;

public class Interval implements Parcelable
{
  private long start;
  private long end;
  private DiplomaticStatus kind;
  private int flags;

  public int describeContents()
  {
    return 0;
  }

  public String toString()
  {
    return AppMethods.longToString(start) + "-" + AppMethods.longToString(end);
  }

  public void writeToParcel(Parcel out, int flags) 
  {
    out.writeLong(start);
    out.writeLong(end);
    // The status travels as its integer code and is turned back into a DiplomaticStatus with
    // fromCode when read; a null kind throws here.
    out.writeInt(kind.getCode());
    // this.flags is the stored field; the bare flags parameter is the Parcelable write-flags
    // argument.
    out.writeInt(this.flags);
  }

  public static final Parcelable.Creator<Interval> CREATOR = new Parcelable.Creator<Interval>()
  {
    public Interval createFromParcel(Parcel in)
    {
      return new Interval(in); 
    }

    public Interval[] newArray(int size)
    {
      return new Interval[size];
    } 
  };

  public Interval(long start, long end, DiplomaticStatus kind, int flags)
  {
    this.start = start;
    this.end = end;
    this.kind = kind;
    this.flags = flags;
  }

  private Interval(Parcel in)
  {
    // A failed read is swallowed, so fields after the failing read keep their defaults of 0 or
    // null.
    try
    {
      this.start = in.readLong();
      this.end = in.readLong();
      this.kind = DiplomaticStatus.fromCode(in.readInt());
      this.flags = in.readInt();
    }
    catch(Exception ex)
    {}
  }

  public long getStart()
  {
    return start;
  }

  public long getEnd()
  {
    return end;
  }

  public DiplomaticStatus getKind()
  {
    return kind;
  }

  public int getFlags()
  {
    return flags;
  }

  public void setKind(DiplomaticStatus kind)
  {
    this.kind = kind;
  }

  public void setFlags(int flags)
  {
    this.flags = flags;
  }
}
