/*
 * Holds one public, mutable static int resource identifier for the package.
 */
package eu.valriza.game.worldprovinces;

public abstract class ResourceIds2 {

	public static int mainLayoutId = 2131623937;

}
