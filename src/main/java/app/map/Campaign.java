/*
 * Holds one campaign's level, diplomatic status, turn span, casualties, rounds, score and an
 * ordered list of armies, and carries them through Android parcels. writeToParcel and the Parcel
 * constructor must keep the same order: id, armies, level, status code, start turn, end turn,
 * casualties, rounds, score. The status travels as its integer code and comes back through
 * DiplomaticStatus.fromCode, while each army is rebuilt by Army.CREATOR. The static fields belong
 * to the class, not to any instance, and are never written to a parcel.
 */
package app.map;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Campaign implements Parcelable {

	private long id;
	private int level;
	private ArrayList armies;
	private long startTurn, endTurn;
	private DiplomaticStatus status;
	private int casualties;
	private int rounds;
	private int score;
	public static int initialSpeed = 1; 
	public static int initialLevel=2;
	public static int defaultMode = 1;
	public static int maxLevel = 10;
	public static int counter;
	
	public static final Parcelable.Creator<Campaign> CREATOR
    = new Parcelable.Creator<Campaign>() {
     
			public Campaign createFromParcel(Parcel in) {
		         
				return new Campaign(in); 
		    }
			
			public Campaign[] newArray(int size) {
		        return new Campaign[size];
		    }
	};
	
	public Campaign(long i, int l, DiplomaticStatus d, long star, int c, int r, int s)
	{
		armies = new ArrayList();
		id = i;
		level = l;
		status = d;
		startTurn = star;
		// endTurn always starts at 0 whatever is passed in; only setEndTurn changes it afterwards.
		endTurn = 0;
		casualties = c;
		rounds = r;
		score = s;
		
	}
	
	public void addArmy(Army a)
	{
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
	         
		 dest.writeLong(id);
	     dest.writeTypedList (armies);
	     dest.writeInt(level);
	     // status must be non-null here, since getCode is called on it; on the other end a code
	     // that fromCode does not know reads back as a null status.
	     dest.writeInt(status.getCode()); 
	     dest.writeLong(startTurn);
	     dest.writeLong(endTurn);
	     dest.writeInt(casualties);
	     dest.writeInt(rounds);
	     dest.writeInt(score);
	 }
	  
	 //Deserialization
	private Campaign(Parcel in) {
	     
		try {
			id = in.readLong();
			// The list is created before readTypedList, so if reading fails from this point on,
			// armies is still a non-null list.
			armies  =new ArrayList();     
		    in.readTypedList(armies, Army.CREATOR);
			level = in.readInt();
			status = DiplomaticStatus.fromCode(in.readInt());
			startTurn = in.readLong();
			endTurn = in.readLong();
			casualties = in.readInt();
			rounds = in.readInt();
			score = in.readInt();
		} catch (Exception e)
		{
			//keep whatever was read before the failure
		} 
	}
	
	public DiplomaticStatus getStatus()
	{
		return status;
	}
	
	public long getStartTurn()
	{
		return startTurn;
	}
	
	public long getEndTurn()
	{
		return endTurn;
	}
	
	public int getLevel()
	{
		return level;
	}

	public int getRounds()
	{
		return rounds;
	}
	
	public int getScore()
	{
		return score;
	}
	
	public void setStartTurn(long l)
	{
		startTurn = l;
	}
	
	public void setEndTurn(long l)
	{
		endTurn = l;	
	}
	

	public void setId(long value)
	{
		id = value;
	}
	
	public void setLevel(int level1)
	{
		level = level1;
	}
	
	public void setRounds (int value)
	{
		rounds = value;
	}
	
	@Override
	public String toString()
	{
		//first and last army's provinces plus the status
		if (armies.size() > 1)
		{
			// Needs at least two armies, each with a province; the status part is the status's
			// toString, which is its numeric code, and one army or none gives "empty".
			return ((Army)armies.get(0)).getProvince().getName() + ">"
			 + ((Army)armies.get(armies.size()-1)).getProvince().getName()
			 + "-" + status.toString();
		}
		else
			return "empty";
	}
	
}
