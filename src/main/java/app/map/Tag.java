/*
 * Holds a code, name and detail string, parcels them in that order and offers a copy constructor,
 * with getId returning the code, getTitle the detail and toString the name.
 */
package app.map;

import android.os.Parcel;
import android.os.Parcelable;

public class Tag implements Parcelable
{
  private long code;
  private String name;
  private String detail;

  public int describeContents()
  {
    return 0;
  }

  public String toString()
  {
    return name;
  }

  public void writeToParcel(Parcel out, int flags) 
  {
    out.writeLong(code);
    out.writeString(name);
    out.writeString(detail);
  }

  public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>()
  {
    public Tag createFromParcel(Parcel in)
    {
      return new Tag(in); 
    }

    public Tag[] newArray(int size)
    {
      return new Tag[size];
    } 
  }; 

  public Tag(long code, String name, String detail)
  {
    this.code = code;
    this.name = name;
    this.detail = detail;
  }

  /**
   * Copies the three values through the other Tag's getters; a null category throws.
   */
  public Tag(Tag category)
  {
    this.code = category.getCode();
    this.name = category.getName();
    this.detail = category.getDetail();
  }

  /**
   * This parcel constructor has no try/catch, so a read failure propagates to the caller of
   * createFromParcel.
   */
  private Tag(Parcel in)
  {
    this.code = in.readLong();
    this.name = in.readString();
    this.detail = in.readString();
  }

  public long getCode()
  {
    return code;
  }

  public String getName()
  {
    return name;
  }

  public String getDetail()
  {
    return detail;
  }

  public long getId()
  {
    return code;
  }

  public String getTitle()
  {
    return detail;
  }
}
