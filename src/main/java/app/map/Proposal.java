/*
 * Bundles a proposed diplomatic status with an army and two levels, one for the proposing side and
 * one for the target, for transfer in Android parcels. The status is stored as its code and
 * rebuilt with DiplomaticStatus.fromCode, so a code unknown to the enum reads back as null.
 */
package app.map;

import android.os.Parcel;
import android.os.Parcelable;

public class Proposal implements Parcelable {

	private Army nation;
	private int ownLevel;
	private int targetLevel;
	private DiplomaticStatus status;
	
	public static final Parcelable.Creator<Proposal> CREATOR
    = new Parcelable.Creator<Proposal>() {
     
		public Proposal createFromParcel(Parcel in) {
         
			return new Proposal(in); 
		}
	
		public Proposal[] newArray(int size) {
			return new Proposal[size];
		}
	};

	public Proposal(Army c, int lev1, int lev2, DiplomaticStatus d)
	{
		nation = c;
		ownLevel = lev1;
		targetLevel = lev2;
		status = d;
	}

	public Army getNation()
	{
		return nation;
	}
	
	@Override
	public int describeContents() {
         
		return 0;
	 }
	
	 @Override
	 public void writeToParcel(Parcel dest, int flags) {
	         
		 dest.writeParcelable(nation, flags);
		 dest.writeInt(ownLevel);
		 dest.writeInt(targetLevel);
		 // Throws if status is null, because getCode is called on it directly.
		 dest.writeInt(status.getCode()); 
	         
	 }
	  
	 //Deserialization
	private Proposal(Parcel in) {
	     
		try {
			nation = in.readParcelable(Army.class.getClassLoader());
			ownLevel = in.readInt();
			targetLevel = in.readInt();
			status = DiplomaticStatus.fromCode(in.readInt());
		} catch (Exception e)
		{
			//keep whatever was read before the failure
		} 
	}
	
	@Override
	public String toString()
	{
		// Concatenating the status calls its toString, which gives the numeric code; for example,
		// name "N" with dsPact gives "N^3", and a null status gives "N^null".
		return nation.getName() + "^" + status;
	}
}
