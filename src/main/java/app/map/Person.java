package app.map;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/* Constants: none
*
* Variables:
* name - name
* population - population
* traits - parcelled after government
* 
* */

public class Person implements Parcelable {

	private String name;
	private String title;
	private long population;
	private String region;
	private String capital;
	private String code;
	private int rank;
	private int age;
	private MapPoint government;
	private ArrayList traits = new ArrayList();
	
	public static final Parcelable.Creator<Person> CREATOR
    = new Parcelable.Creator<Person>() {
     
		public Person createFromParcel(Parcel in) {
         
			return new Person(in); 
		}
	
		public Person[] newArray(int size) {
			return new Person[size];
		}
	};
	
	
	/**
	 * The arguments run name, title, population, region, capital, code, rank, age, government.
	 * traits always starts empty here.
	 */
	public Person(String n, String t, long s, String r, String c, String cor, int ra, int ag, MapPoint g)
	{
		name = n;
		title = t;
		population = s;
		region = r;
		capital = c;
		code = cor;
		rank = ra;
		age = ag;
		government= g;
		traits = new ArrayList();
	}
	
	
	@Override
	public int describeContents() {
         
		return 0;
	 }
	
	 @Override
	 public void writeToParcel(Parcel dest, int flags) {
		 
		 // This order is the wire format: five strings, a long placed third, two ints, government,
		 // then traits. The Parcel constructor reads the same sequence, so a field added or moved
		 // must change in both places.
		 dest.writeString(name);
		 dest.writeString(title);
		 dest.writeLong(population);
		 dest.writeString(region);
		 dest.writeString(capital);
		 dest.writeString(code);
		 dest.writeInt(rank);
		 dest.writeInt(age);
		 dest.writeParcelable(government, flags);
		 dest.writeTypedList(traits);
	 }
	  
	 //Deserialization
	private Person(Parcel in) {
	     
		try {
			
			name = in.readString();
			title = in.readString();
			population = in.readLong();
			region = in.readString();
			capital = in.readString();
			code = in.readString();
			rank = in.readInt();
			age = in.readInt();
			// government is rebuilt with MapPoint's class loader.
			government = in.readParcelable(MapPoint.class.getClassLoader());
			traits  = new ArrayList();     
			in.readTypedList(traits, ItemWeight.CREATOR);
			
		} catch (Exception e)
		{
			//keep whatever was read before the failure
		} 
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getCode()
	{
		return code;
	}
	
	public long getPopulation()
	{
		return population;
	}
	
	public int getAge()
	{
		return age;
	}
	
	public String getRegion()
	{
		return region;
	}
	
	public String getCapital()
	{
		return capital;
	}
	
	public MapPoint getGovernment()
	{
		return government;
	}
	
	public int getRank()
	{
		return rank;
	}
	
	@Override
	public String toString()
	{
		return name;
	}
	
	
}
