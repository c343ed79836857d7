package eu.valriza.game.worldprovinces;

/**
 * Record types that the page editor keeps out of its entry list: hidden, disabled, reserved and
 * special entries.
 */
public abstract class ProvinceTypes {

    public static final int HIDDEN = 4;
    public static final int DISABLED = 5;
    public static final int RESERVED = 6;
    public static final int SPECIAL = 7;
}
