package eu.valriza.game.worldprovinces;

public abstract class DrawableIds {

    public static int drawableA = 2131230859;
    public static int drawableB = 2131230860;
    public static int drawableC = 2131230870;
    public static int drawableD = 2131230896;
    public static int drawableE = 2131231218;
    public static int drawableF = 2131231237;
    public static int drawableG = 2131231241;
    public static int drawableH = 2131231245;
    public static int drawableI = 2131231251;
    public static int drawableJ = 2131231252;
    public static int drawableK = 2131231253;

    public static int defaultDrawable = R.drawable.default_drawable;
    public static int defaultThumbnail = R.drawable.default_thumbnail;
    public static int placeholderIcon = R.drawable.placeholder_icon;
    public static int placeholderImage = R.drawable.placeholder_image;
    public static int thumbPlaceholder = R.drawable.thumb_placeholder;
}
