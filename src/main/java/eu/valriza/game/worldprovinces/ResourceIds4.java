/*
 * Holds two static resource ids: a raw integer and the preferences XML.
 */
package eu.valriza.game.worldprovinces;

public abstract class ResourceIds4 {

  public static int resourceId = 2131951622;

  public static int preferences = R.xml.preferences;
}
