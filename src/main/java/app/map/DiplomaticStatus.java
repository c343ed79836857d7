/*
 * Enumerates the interaction states between nations, each tied to a fixed integer code that
 * parcelled objects store instead of the constant. fromCode turns a code back into a constant by a
 * linear search over values(), and toString prints the code rather than the constant's name.
 */
package app.map;

import app.util.AppMethods;

//possible interaction codes
/* Constants: none
*
*
* Variables:
* code - status code
* */

public enum DiplomaticStatus {

	dsNeutralAnonymous(0),
    dsNeutralSet(1),
    dsPropositionPact(2),
    dsPact(3),
    dsPropositionPeace(4),
    dsPeace(5),
    dsPropositionAlliance(6),
    dsAlliance(7),
    dsDeclarationWar(8),
    dsWar(9),
    /**
     * The codes jump from 9 to 50, then to 100 and 200, so they cannot be used as array indexes
     * and fromCode has to search.
     */
    dsNeutralSeaBasic(50),
    dsNeutralSeaWithPort(51),
    dsNeutralSeaWithoutPort(52),
    
    dsSelfA(100),
    dsSelfB(101),
    dsAll(200);
    
    private int code;
    
    private DiplomaticStatus(int i)
    {
      	code=i;
    }

    //returns null for an unknown code
    public static DiplomaticStatus fromCode(int i) {
	    
    	int j = 0;
    	while (j < values().length)
    	{
	    	// For example, fromCode(51) returns dsNeutralSeaWithPort, and fromCode(10) matches
	    	// nothing and falls through to null.
	    	if (values()[j].getCode() == i)
	    		return values()[j];
	    	j++;
		}
	    return null;
	}
  
    public int getCode (){
    	return code;
    }
    
    public String toString ()
    {
    	return AppMethods.intToString(code);	
    }
  
}
