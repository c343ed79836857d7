/*
 * Collects the routes of one nation into separate lists, one per diplomatic status and per side,
 * where the side is 1 or 2. addRoute picks the list from the status and the side. Getters are
 * shown only for the second side's neutral anonymous and neutral set lists. The class is not
 * Parcelable, and toString prints the nation id.
 */
package app.map;

import app.util.AppMethods;

import java.util.ArrayList;

//interaction relations
public class Relations  {

	//routes per diplomatic status, for side 1 and side 2
	private long nationId;
	private ArrayList neutralAnonymousFirst;
	private ArrayList neutralSetFirst;
	private ArrayList pactFirst;
	private ArrayList peaceFirst;
	private ArrayList allianceFirst;
	private ArrayList warFirst;
	private ArrayList seaBasicFirst;
	
	private ArrayList neutralAnonymousSecond;
	private ArrayList neutralSetSecond;
	private ArrayList pactSecond;
	private ArrayList peaceSecond;
	private ArrayList allianceSecond;
	private ArrayList warSecond;
	
	public Relations (long id)
	{
		// Every list is created up front, so addRoute never meets a null list.
		neutralAnonymousFirst = new ArrayList();
		neutralSetFirst = new ArrayList();
		pactFirst= new ArrayList();
		peaceFirst= new ArrayList();
		allianceFirst = new ArrayList();
		warFirst = new ArrayList();
		seaBasicFirst = new ArrayList();
		neutralAnonymousSecond = new ArrayList();
		neutralSetSecond = new ArrayList();
		pactSecond = new ArrayList();
		peaceSecond = new ArrayList();
		allianceSecond = new ArrayList();
		warSecond = new ArrayList();
		nationId = id;
		
	}
	
	//insert route with given status
	public void addRoute(DiplomaticStatus ds, Route target, int side)
	{
		// A status without a list here, such as the proposition, declaration, sea-with-port or
		// self codes, or a side other than 1 or 2, adds nothing and raises no error; ArrayList
		// keeps duplicates, so adding the same route twice stores it twice.
		if (side == 1)
		{
			if (ds==DiplomaticStatus.dsNeutralAnonymous)
				neutralAnonymousFirst.add(target);
			else
				if (ds==DiplomaticStatus.dsNeutralSet)
					neutralSetFirst.add(target);
					else
						if (ds==DiplomaticStatus.dsPact)
							pactFirst.add(target);
						else
							if (ds==DiplomaticStatus.dsPeace)
								peaceFirst.add(target);
							else
								if (ds==DiplomaticStatus.dsAlliance)
									allianceFirst.add(target);
								else
									if (ds==DiplomaticStatus.dsWar)
										warFirst.add(target);
									else
										if (ds==DiplomaticStatus.dsNeutralSeaBasic)
											seaBasicFirst.add(target);
			
		}
		else
			if (side==2)
			{
				// Side 2 has no sea list, so a dsNeutralSeaBasic route is filed only when it comes
				// with side 1.
				if (ds==DiplomaticStatus.dsNeutralAnonymous)
					neutralAnonymousSecond.add(target);
				else
					if (ds==DiplomaticStatus.dsNeutralSet)
						neutralSetSecond.add(target);
					else
						if (ds==DiplomaticStatus.dsPact)
							pactSecond.add(target);
						else
							if (ds==DiplomaticStatus.dsPeace)
								peaceSecond.add(target);
							else
								if (ds==DiplomaticStatus.dsAlliance)
									allianceSecond.add(target);
								else
									if (ds==DiplomaticStatus.dsWar)
										warSecond.add(target);
				
			}
	}
	
	/**
	 * Returns the field itself, so changes the caller makes to the list change this object's
	 * state.
	 */
	public ArrayList getNeutralAnonymousSecond()
	{
		return neutralAnonymousSecond;
	}
	
	public ArrayList getNeutralSetSecond()
	{
		return neutralSetSecond;
	}
		
	
	@Override
	public String  toString()
	{
		// Shows only the nation id, converted to text by AppMethods.longToString.
		return AppMethods.longToString(nationId);
	}
}
