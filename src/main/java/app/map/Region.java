/*
 * Holds a region's id and name, and carries them through Android parcels as a long followed by a
 * string, read back in the same order.
 */
package app.map;

import android.os.Parcel;
import android.os.Parcelable;

/* Constants: none
*
* Variables:
* id - region id
* name - region name
* */

public class Region implements Parcelable {

	private long id;
	private String name;
	
	public static final Parcelable.Creator<Region> CREATOR
    	= new Parcelable.Creator<Region>() {
    
		public Region createFromParcel(Parcel in) {
         
			return new Region(in); 
		}
		
		public Region[] newArray(int size) {
			return new Region[size];
		}
	};
	
	public Region(long i, String n)
	{
		name = n;
		id = i;
	}
	
	@Override
	public int describeContents() {
	         
		return 0;
	 }
	
	 @Override
	 public void writeToParcel(Parcel dest, int flags) {
	         
		 	dest.writeLong(id);
	     	dest.writeString(name);
	     
	 }
	  
	 //Deserialization
	private Region(Parcel in) {
	     
		// If reading fails, fields already read keep their values and the rest stay at their
		// defaults: id 0, name null.
		try {
			id = in.readLong();
			name = in.readString();
			
		} catch (Exception e)
		{
			//keep whatever was read before the failure
		} 
	}
	
	public String getName()
	{
		return name;
	}
	
	public long getId()
	{
		return id;
	}
	
	@Override
	public String toString()
	{
		return name;
	}

}
