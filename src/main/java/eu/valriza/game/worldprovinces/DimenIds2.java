/*
 * Holds one static integer resource identifier as a shared, writable field.
 */
package eu.valriza.game.worldprovinces;

public abstract class DimenIds2 {
    public static int resourceId7f11000b = 2131820555;
}
