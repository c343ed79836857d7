/*
 * Holds a message with id, title, author, body and display priority, and carries it through
 * Android parcels. The wire order is id, title, author, priority, body, which differs from the
 * order the fields are declared in, and the Parcel constructor reads that same sequence. This
 * Parcel constructor has no try/catch, so any exception thrown while reading reaches the caller
 * instead of leaving a partly filled object.
 */
package app.map;

import android.os.Parcel;
import android.os.Parcelable;

/* Constants: none
*
* Variables:
* id - item Id
* title - item title
* author - author of item
* body - body of item
* priority - priority to display
* */

public class Notice implements Parcelable {

	private long id;
	private String title;
	private String author;
	private String body;
	private int priority;
	
	public static final Parcelable.Creator<Notice> CREATOR
    	= new Parcelable.Creator<Notice>() {
    
		public Notice createFromParcel(Parcel in) {
         
			return new Notice(in); 
		}
		
		public Notice[] newArray(int size) {
			return new Notice[size];
		}
	};
	
	/**
	 * The arguments come as id, title, author, priority, body, so priority sits before body here
	 * just as it does on the wire.
	 */
	public Notice(long i, String t, String a, int p, String b)
	{
		id = i;
		title = t;
		author = a;
		priority = p;
		body = b;
	}
	

	@Override
	public int describeContents() {
	         
		return 0;
	 }
	
	 @Override
	 public void writeToParcel(Parcel dest, int flags) {
	         
		 dest.writeLong(id);
		 dest.writeString(title);
		 dest.writeString(author);
		 dest.writeInt(priority);
		 dest.writeString(body);
	     
	 }
	  
	 //Deserialization
	private Notice(Parcel in) {
	     
		id = in.readLong();
		title = in.readString();
		author = in.readString();
		priority = in.readInt();
		body = in.readString();
	}
	
	public String getTitle()
	{
		return title;
	}
	public String getBody()
	{
		return body;
	}
	public String getAuthor()
	{
		return author;
	}
	
	public long getId()
	{
		return id;
	}
	
	public int getPriority()
	{
		return priority;
	}
	
	@Override
	public String toString()
	{
		// Returns the title as given, which is null if the constructor was passed null.
		return title;
	}

	
}
