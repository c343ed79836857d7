/*
 * Couples an army with a level and a count, and carries them through Android parcels. The army is
 * written as a nested Parcelable and read back with Army's class loader, then level and count
 * follow as ints in that order.
 */
package app.map;

import android.os.Parcel;
import android.os.Parcelable;

/* Constants: none
*
* Variables:
* army - army concerned
* level - level
* count - count
* 
* */

public class Shipment implements Parcelable {

	private Army army;
	private int level;
	private int count;
	
	
	public static final Parcelable.Creator<Shipment> CREATOR
    = new Parcelable.Creator<Shipment>() {
     
		public Shipment createFromParcel(Parcel in) {
         
			return new Shipment(in); 
		}
	
		public Shipment[] newArray(int size) {
			return new Shipment[size];
		}
	};
	
	public Shipment(Army a, int l, int c)
	{
		army = a;
		level = l;
		count = c;
	}
	
	@Override
	public int describeContents() {
         
		return 0;
	 }
	
	 @Override
	 public void writeToParcel(Parcel dest, int flags) {
	         
		 dest.writeParcelable(army, flags);
		 dest.writeInt(level);
		 dest.writeInt(count);
	        
	 }
	  
	 //Deserialization
	private Shipment(Parcel in) {
	     
		// If reading fails partway, earlier values are kept and the rest stay at their defaults:
		// army null, level and count 0.
		try {
			army = in.readParcelable(Army.class.getClassLoader());
			level = in.readInt();
			count = in.readInt();
		} catch (Exception e)
		{
			//keep whatever was read before the failure
		} 
	}
	
	public Army getArmy()
	{
		return army;
	}
	
	public int getLevel()
	{
		return level;
	}
	public int getCount()
	{
		return count;
	}
	@Override
	public String toString()
	{
		// For example, province "P" and level 2 give "P^2"; the count is not part of the text.
		return army.getProvince().getName() + "^" + level;
	}
}
