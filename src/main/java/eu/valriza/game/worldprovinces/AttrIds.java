package eu.valriza.game.worldprovinces;

/**
 * Attribute resource id held as an int literal.
 */
public abstract class AttrIds {

    public static int themeAttr = R.anim.thumbnail_press;
}
