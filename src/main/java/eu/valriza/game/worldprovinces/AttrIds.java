package eu.valriza.game.worldprovinces;

/**
 * Resource id of the animation played when a thumbnail is pressed.
 */
public abstract class AttrIds {

    public static int thumbnailPress = R.anim.thumbnail_press;
}
