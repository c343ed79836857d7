/*
 * Holds a ticket kind and an issue time, and passes them through Android parcels as an int
 * followed by a long, read back in that order. toString shows only the kind, converted to text by
 * AppMethods.intToString.
 */
package app.map;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.AppMethods;

public class Ticket implements Parcelable 
{
	private int kind;
	private long issuedAt;
	
	public static final Parcelable.Creator<Ticket> CREATOR
    	= new Parcelable.Creator<Ticket>() {
     
		public Ticket createFromParcel(Parcel in) {
         
			return new Ticket(in); 
		}
		
		public Ticket[] newArray(int size) {
			return new Ticket[size];
		}
	};
     
     
     /**
      * k becomes the kind and l the issue time, and neither is checked.
      */
     public Ticket(int k, long l)
     {
    	 kind = k;
    	 issuedAt = l;
    	 
     }
   

	@Override
	public int describeContents() {
         
		return 0;
	}
	
    public int getKind()
    {
    	return kind;
    }

     
     @Override
     public void writeToParcel(Parcel out, int flags) 
     {
    	 out.writeInt(kind);
    	 out.writeLong(issuedAt);
    	 
     }
     
     
     //Deserialization
    private Ticket(Parcel in) {
         
    	// If reading stops after the kind, issuedAt stays 0.
    	try {
    		kind = in.readInt();
    		issuedAt = in.readLong();
    	} catch (Exception e)
    	{
    		//keep whatever was read before the failure
    	} 
      }
    
    @Override
	public String toString()
	{
		return AppMethods.intToString(kind);
	}
    
    
}
