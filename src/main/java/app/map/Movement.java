/*
 * Pairs an army with a step count and a cost and passes them through Android parcels. The Parcel
 * constructor reads army, steps and cost in the same order that writeToParcel writes them. The
 * private Parcel constructor is the only one, so instances come only from CREATOR.
 */
package app.map;

import android.os.Parcel;
import android.os.Parcelable;

public class Movement implements Parcelable 
{

	private Army army;
	private int steps;
	private int cost;
	public static final Parcelable.Creator<Movement> CREATOR
    = new Parcelable.Creator<Movement>() 
	{
     
		public Movement createFromParcel(Parcel in) 
		{
         
			return new Movement(in); 
		}
	 
		public Movement[] newArray(int size) 
		{
			return new Movement[size];
		}
	};
	
	
     @Override
     public int describeContents() {
         
         return 0;
     }		

     @Override
     public void writeToParcel(Parcel dest, int flags) 
     {
         dest.writeParcelable(army, flags);
         dest.writeInt(steps);
         dest.writeInt(cost);
     }
     
     
     //Deserialization
    private Movement(Parcel in) {
         
    	try {
    		// The nested army is read with Army's class loader so that its Parcelable type can be
    		// found and built.
    		army = in.readParcelable(Army.class.getClassLoader());
    		steps = in.readInt();
    		cost = in.readInt();
    	} catch (Exception e)
    	{
    		//keep whatever was read before the failure
    	} 
      }
    
    @Override
	public String toString()
	{
		// Needs a non-null army with a province; for example, province "X" and cost 3 give "X^3".
		return army.getProvince().getName() + "^" + cost;
	}
}
