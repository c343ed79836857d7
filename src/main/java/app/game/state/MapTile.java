package app.game.state;

import android.graphics.Bitmap;

import app.util.AppMethods;

/**
 * Holds one tile's text, level, scale, offset, three bitmaps and enabled flag, all public and
 * mutable.
 */
public class MapTile {

    public int index;
    public int kind;
    public String text;
    public int level;
    public float scaleX, scaleY;
    public float offsetX, offsetY;
    public Bitmap imageNormal, imageHover, imagePressed;
    public boolean enabled;

    /**
     * These constants are static but not final, so they are not compile-time constants: they
     * cannot be case labels in a switch, and any code can reassign them.
     */
    public static int ID_9 = 9;
    public static int ID_10 = 10;
    public static int ID_11 = 11;
    public static int ID_201 = 201;
    public static int ID_202 = 202;
    public static int ID_203 = 203;
    public static int ID_301 = 301;
    public static int ID_302 = 302;
    public static int ID_902 = 902;
    public static int ID_0 = 0;

    /**
     * Several groups reuse the values 1 to 5, so an int alone does not tell which group it came
     * from; compare it against the constant of the intended group.
     */
    public static int OPTION_1 = 1;
    public static int OPTION_2 = 2;

    public static int MODE_1 = 1;
    public static int MODE_2 = 2;
    public static int MODE_3 = 3;

    public static int STATE_1 = 1;
    public static int STATE_2 = 2;
    public static int STATE_3 = 3;
    public static int STATE_4 = 4;

    public static int STYLE_1 = 1;
    public static int STYLE_2 = 2;
    public static int STYLE_3 = 3;

    public static int LAYER_1 = 1;
    public static int LAYER_2 = 2;
    public static int LAYER_4 = 4;
    public static int LAYER_5 = 5;

    public static int ACTION_1 = 1;
    public static int ACTION_2 = 2;
    public static int ACTION_3 = 3;
    public static int ACTION_4 = 4;
    public static int ACTION_5 = 5;
    public static int ACTION_6 = 6;
    public static int ACTION_10 = 10;

    public static int EFFECT_1 = 1;
    public static int EFFECT_2 = 2;
    public static int EFFECT_3 = 3;

    public static int EFFECT_4 = 4;
    public static int EFFECT_5 = 5;
    public static int EFFECT_7 = 7;
    public static int EFFECT_8 = 8;

    public MapTile(int index, int kind, String text, int level, float scaleX, float scaleY, float offsetX, float offsetY,
                   Bitmap imageNormal, Bitmap imageHover, Bitmap imagePressed, boolean enabled) {

        this.index = index;
        this.kind = kind;
        this.text = text;
        this.level = level;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.imageNormal = imageNormal;
        this.imageHover = imageHover;
        this.imagePressed = imagePressed;
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        // Only the index appears in the text.
        String s_text = "idx=" + AppMethods.intToString(index);
        return s_text;
    }
}
