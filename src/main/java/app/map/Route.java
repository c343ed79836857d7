/*
 * Represents a route owned by one army, with further armies appended in order. It moves both
 * through Android parcels: the owning army as a nested Parcelable, then the others as a typed list
 * rebuilt by Army.CREATOR. Relations files these routes by status and side.
 */
package app.map;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/* Constants: none
*
* Variables:
* army - army the route belongs to
* armies - further armies on the route
* 
* */

public class Route implements Parcelable {

	private Army army;
	private ArrayList armies;
	
	
	public static final Parcelable.Creator<Route> CREATOR
    = new Parcelable.Creator<Route>() {
     
			public Route createFromParcel(Parcel in) {
		         
				return new Route(in); 
		    }
			
			public Route[] newArray(int size) {
		        return new Route[size];
		    }
	};
	
	public Route(Army a1)
	{
		armies = new ArrayList();
		army = a1;
	}
	
	public void addArmy(Army a)
	{
		// armies keeps insertion order and accepts duplicates, and the owning army is never part
		// of it.
		armies.add(a);
	}
	
	public ArrayList getArmies()
	{
		return armies;
	}
	
	@Override
	public int describeContents() {
	         
		return 0;
	 }
	
	 @Override
	 public void writeToParcel(Parcel dest, int flags) {
	         
		 dest.writeParcelable(army, flags);
	     dest.writeTypedList(armies);  	         
	 }
	  
	 //Deserialization
	private Route(Parcel in) {
	     
		try {
			army = in.readParcelable(Army.class.getClassLoader());
			// Created before readTypedList, so the list is non-null whenever reading gets as far
			// as this step.
			armies  =new ArrayList();     
		    in.readTypedList(armies, Army.CREATOR);
		    
		} catch (Exception e)
		{
			//keep whatever was read before the failure
		} 
	}
	
	public Army getArmy()
	{
		return army;
	}
	@Override
	public String toString()
	{
		// Needs the owning army and its province to be non-null.
		return army.getProvince().getName();
	}
	
}
