/*
 * Drawable resource ids as non-final static ints: drawableD and drawableK are fixed numbers, the
 * rest follow R.drawable, so only the R entries track changes in generated ids.
 */
package eu.valriza.game.worldprovinces;

public abstract class DrawableIds {

    public static int iconMoves = R.drawable.icon_moves;
    public static int buttonListNormal = R.drawable.button_list_normal;
    public static int iconAttack = R.drawable.icon_attack;
    public static int drawableD = 2131230896;
    public static int buttonListPressed = R.drawable.button_list_pressed;
    public static int iconSpeed = R.drawable.icon_speed;
    public static int buttonFlagHover = R.drawable.button_flag_hover;
    public static int buttonFlagNormal = R.drawable.button_flag_normal;
    public static int iconFood = R.drawable.icon_food;
    public static int buttonListHover = R.drawable.button_list_hover;
    public static int drawableK = 2131231253;

    /**
     * Default and placeholder drawables, each an id to pass to methods such as setImageResource.
     */
    public static int defaultDrawable = R.drawable.default_drawable;
    public static int defaultThumbnail = R.drawable.default_thumbnail;
    public static int placeholderIcon = R.drawable.placeholder_icon;
    public static int placeholderImage = R.drawable.placeholder_image;
    public static int thumbPlaceholder = R.drawable.thumb_placeholder;
}
