/*
 * Dimension resource ids kept as non-final static ints, so any code can reassign one and every
 * later reader sees the change. Most follow R.dimen; dimenF, dimenG and dimenI to dimenL are fixed
 * numbers instead, which name the intended resource only while they match the ids the build
 * assigns.
 */
package eu.valriza.game.worldprovinces;

/**
 * Dimension resource ids, some read through R. Reading one as a size needs Resources, for example
 * getDimensionPixelSize.
 */
public abstract class DimenIds {

    /**
     * Map sizes; the label and flag entries each come as a height and a width.
     */
    public static int mapLabelHeight = R.dimen.map_label_height;
    public static int mapFlagHeight = R.dimen.map_flag_height;
    public static int mapLabelWidth = R.dimen.map_label_width;
    public static int mapFlagWidth = R.dimen.map_flag_width;
    public static int mapHeaderHeight = R.dimen.map_header_height;

    public static int dimenF =2131165277;
    public static int dimenG =2131165278;

    /**
     * A single id for the map button size, with no separate height and width.
     */
    public static int mapButtonSize = R.dimen.map_button_size;

    public static int dimenI =2131165352;
    public static int dimenJ =2131165353;
    public static int dimenK =2131165354;
    public static int dimenL =2131165355;

    public static int mapPanelPadding = R.dimen.map_panel_padding;

    /**
     * Pairs by element kind, each a height and a width id, turned into pixels only when read
     * through Resources.
     */
    public static int gridThumbnailHeight = R.dimen.gridThumbnailHeight;
    public static int gridThumbnailWidth = R.dimen.gridThumbnailWidth;
    public static int imageHeight = R.dimen.imageHeight;
    public static int imageWidth = R.dimen.imageWidth;
    public static int largeIconHeight = R.dimen.largeIconHeight;
    public static int largeIconWidth = R.dimen.largeIconWidth;
    public static int listIconHeight = R.dimen.listIconHeight;
    public static int listIconWidth = R.dimen.listIconWidth;
    public static int listThumbHeight = R.dimen.listThumbHeight;
    public static int listThumbWidth = R.dimen.listThumbWidth;
    public static int previewHeight = R.dimen.previewHeight;
    public static int previewWidth = R.dimen.previewWidth;
    public static int smallIconHeight = R.dimen.smallIconHeight;
    public static int smallIconWidth = R.dimen.smallIconWidth;
    public static int smallImageHeight = R.dimen.smallImageHeight;
    public static int smallImageWidth = R.dimen.smallImageWidth;
    public static int thumbLargeHeight = R.dimen.thumbLargeHeight;
    public static int thumbLargeWidth = R.dimen.thumbLargeWidth;
    public static int thumbSmallHeight = R.dimen.thumbSmallHeight;
    public static int thumbSmallWidth = R.dimen.thumbSmallWidth;
}
