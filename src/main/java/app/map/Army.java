package app.map;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

//army for in-game use
/* Constants: none
*
* Variables:
* id - item id
* name - army name
* province - current province
* troops - list of troops
* size - current size
* targetId - target id; default is -1
* food - food in store
* supplies - supplies in store
* movesLeft - number of moves left; default is -1
* 
* */

public class Army implements Parcelable {

	private long id;
	private Tag province;
	private int targetId;
	private String name;
	private int size;
	private int movesLeft, maxMoves;
	private int attack, defense;
	private int speed;
	private int food, fatigue;
	private ArrayList troops;
	private int supplies;
	
	
	public static final Parcelable.Creator<Army> CREATOR
    	= new Parcelable.Creator<Army>() {
     
		public Army createFromParcel(Parcel in) {
         
			return new Army(in); 
		 }
		 public Army[] newArray(int size) {
			 return new Army[size];
		 }
	};
	
	
	/**
	 * t is kept as given, not copied, so the caller shares the troop list. fatigue starts at 0.
	 */
	public Army(long i, Tag c, String n, int si, int a, int d, int s, int f, int move, int m, ArrayList t, int sup)
	{
		id = i;
		province = c;
		name = n;
		size = si;
		attack = a;
		defense = d;
		speed = s;
		food = f;
		maxMoves = move;
		// troops starts as an empty list so that a null t still leaves it non-null.
		troops = new ArrayList();
		if (t!=null)
			troops = t;	
		supplies = sup;
		fatigue = 0;
		movesLeft = -1;
		targetId = -1;
	}
	
	public void setId(long value)
	{
		id = value;
	}
	
	public void setTargetId(int value)
	{
		targetId = value;
	}
	
	public void setMovesLeft(int value)
	{
		movesLeft = value;
	}
	
	public void setSpeed(int value)
	{
		speed = value;
	}
	
	@Override
	public int describeContents() {
	         
		return 0;
	 }
	
	 @Override
	 public void writeToParcel(Parcel dest, int flags) {
	         
		 // The write order is the wire format and must match the Parcel constructor read for read:
		 // a long, the province, the name, six ints, the troop list, then supplies, fatigue,
		 // movesLeft and targetId.
		 dest.writeLong(id);
	     dest.writeParcelable(province, flags);
	     dest.writeString(name);
	     dest.writeInt(size);
	     dest.writeInt(attack);
	     dest.writeInt(defense);
	     dest.writeInt(speed);
	     dest.writeInt(food);
	     dest.writeInt(maxMoves);
	     dest.writeTypedList(troops);
	     dest.writeInt(supplies);
	     dest.writeInt(fatigue);
	     dest.writeInt(movesLeft);
	     dest.writeInt(targetId);
	 }
	  
	 //Deserialization
	private Army(Parcel in) {
	     
		try {
			id = in.readLong();
		    province = in.readParcelable(Tag.class.getClassLoader());
		    name = in.readString();
		    size = in.readInt();
		    attack = in.readInt();
		    defense = in.readInt();
		    speed = in.readInt();
		    food = in.readInt();
		    maxMoves = in.readInt();
		    troops  =new ArrayList();     
		    in.readTypedList(troops, TimedValue.CREATOR);
		    supplies = in.readInt();
		    fatigue = in.readInt();
			movesLeft = in.readInt();
			targetId = in.readInt();
		} catch (Exception e)
		{
			//keep whatever was read before the failure
		} 
	}
	
	public long getId(){
		return id;
	}
	public Tag getProvince()
	{
		return province;
	}
	
	public String getName()
	{
		return name;
	}
	
	
	
	public int getSpeed()
	{
		return speed;
	}
	
	public int getSize()
	{
		return size;
	}
	
	public int getAttack()
	{
		return attack;
	}
	
	public int getFood()
	{
		return food;
	}
	
	public int getSupplies()
	{
		return supplies;
	}
	
	public int getMaxMoves()
	{
		return maxMoves;
	}
	
	public int getTargetId()
	{
		return targetId;
	}
	
	/**
	 * Returns the live list, so a caller's changes alter this army's troops.
	 */
	public ArrayList getTroops()
	{
		return troops;
	}
	
	@Override
	public String toString()
	{
		// Throws unless province is set.
		return province.getName();
	}
	
	
	
}
