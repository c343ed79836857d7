/*
 * Tracks a game session's turn, turn limit and start time, together with a ledger, event and
 * message lists and a score map. Only the public constructor sets the turn, start time and limit.
 * The field initializers give every instance, including one rebuilt by CREATOR, its own new
 * ledger, lists and map, so a session passed through a parcel arrives with zeros and empty
 * collections.
 */
package app.map;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.AppMethods;
import app.ledger.Ledger;

import java.util.ArrayList;
import java.util.TreeMap;

//game session
public class Session implements Parcelable {

	private int turn, maxTurns;
	private long startedAt;
	/**
	 * Initialized where it is declared, so both constructors produce a non-null ledger and
	 * toString can call it safely.
	 */
	private Ledger ledger = new Ledger();
	private ArrayList events = new ArrayList();
	private ArrayList messages = new ArrayList();
	private TreeMap scoreByNation = new TreeMap();
	
	
	public static final Parcelable.Creator<Session> CREATOR
    = new Parcelable.Creator<Session>() {
     
		public Session createFromParcel(Parcel in) {
         
			return new Session(in); 
		}
		
		public Session[] newArray(int size) {
			return new Session[size];
		}
	};
	
	@Override
	public int describeContents() {
	         
		return 0;
	 }
	
	 //nothing is written; a parcelled session comes back with empty state
	 @Override
	 public void writeToParcel(Parcel dest, int flags) {
	         
		 
	 }
	  
	 //Deserialization
	private Session(Parcel in) {
	     
	}
	
	public Session(int t, long time, int lim)
	{
		turn = t;
		startedAt = time;
		maxTurns = lim;
	}
	
	public int getTurn()
	{
		return turn;
	}
	
	public long getStartedAt()
	{
		return startedAt;
	}
	
	public Ledger getLedger()
	{
		return ledger;
	}
	
	@Override
	public String toString()
	{
		// Returns the number of ledger entries, converted to text by AppMethods.intToString.
		return AppMethods.intToString(ledger.getEntries().size());
	}
	
}
