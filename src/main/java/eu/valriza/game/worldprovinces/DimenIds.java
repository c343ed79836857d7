package eu.valriza.game.worldprovinces;

/**
 * Dimension resource ids held as int literals. Reading one as a size needs Resources, for example
 * getDimensionPixelSize.
 */
public abstract class DimenIds {

    public static int dimenA =2131165270;
    public static int dimenB =2131165271;
    public static int dimenC =2131165272;
    public static int dimenD =2131165273;
    public static int dimenE =2131165274;

    public static int dimenF =2131165277;
    public static int dimenG =2131165278;

    public static int dimenH =2131165281;

    public static int dimenI =2131165352;
    public static int dimenJ =2131165353;
    public static int dimenK =2131165354;
    public static int dimenL =2131165355;

    public static int dimenM =2131166244;
}
