/*
 * Describes one map tile by index, kind, level and screen edges, and collects the public static
 * int codes for actions, button kinds, show modes, map sets and overlay states. Many groups reuse
 * the same small numbers, so a value alone does not tell which group it belongs to. Some names
 * within one group also share a value.
 */
package app.game.state;

import android.graphics.Bitmap;

import app.util.AppMethods;

/**
 * Holds one tile's text, level, edges, three bitmaps and enabled flag, all public and
 * mutable.
 */
public class MapTile {

    public int index;
    public int kind;
    public String text;
    public int level;
    public float left, top;
    public float right, bottom;
    public Bitmap imageNormal, imageHover, imagePressed;
    public boolean enabled;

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
     * The OPTION, MODE, STATE, STYLE, LAYER, ACTION and EFFECT groups all count up from 1, with
     * gaps such as LAYER 3, ACTION 7 to 9 and EFFECT 6.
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

    /**
     * Button indices (VALUE_A to VALUE_I, LOW_T to LOW_Z) are what WorldMapView reports for a tap,
     * so each action equals the index of its button; 1 and 2 are the pinch zoom reports.
     */
    public static int ACTION_ZOOM_IN = 1;
    public static int ACTION_ZOOM_OUT = 2;
    public static int VALUE_A = 3;
    public static int VALUE_B = 4;
    public static int VALUE_C = 5;
    public static int VALUE_D = 6;
    public static int VALUE_E = 7;
    public static int VALUE_F = 8;
    public static int VALUE_G = 9;
    public static int VALUE_H = 10;
    public static int VALUE_I = 11;
    public static int LOW_V = 12;
    public static int LOW_W = 13;
    public static int LOW_X = 14;
    /**
     * LOW_T repeats LOW_X's 14, so a report of 14 equals LOW_T, LOW_X and ACTION_MODE_FLAG alike.
     */
    public static int LOW_T = 14;
    public static int LOW_U = 15;
    public static int LOW_Y = 16;
    public static int LOW_Z = 17;
    /**
     * Each action alias takes its button's index, so ACTION_PLAY is 6 and ACTION_HIGHLIGHT is 10;
     * renumbering a VALUE or LOW constant moves its action with it.
     */
    public static int ACTION_TOGGLE_MAP_SET = VALUE_A;
    public static int ACTION_PREVIOUS_ROUND = VALUE_B;
    public static int ACTION_NEXT_ROUND = VALUE_C;
    public static int ACTION_SELECT_PROVINCE = VALUE_E;
    public static int ACTION_HIGHLIGHT = VALUE_H;
    public static int ACTION_OVERLAY = VALUE_G;
    public static int ACTION_PLAY = VALUE_D;
    public static int ACTION_TUTORIAL_CONQUER = VALUE_I;
    public static int ACTION_MODE_NORMAL = LOW_V;
    public static int ACTION_MODE_ALLIANCE = LOW_W;
    public static int ACTION_MODE_FLAG = LOW_X;
    public static int ACTION_TOGGLE_MAP_SHOW = LOW_Y;
    public static int ACTION_TOGGLE_FLAG_SHOW = LOW_Z;

    /** Button kinds. */
    public static int LOW_M = 1;
    public static int LOW_N = 2;
    public static int LOW_O = 3;
    public static int LOW_P = 4;
    public static int LOW_Q = 5;
    public static int LOW_R = 6;
    public static int LOW_S = 7;

    /** Map show modes and the button levels compared with them. */
    public static int MAP_SHOW_DEFAULT = 1;
    public static int MAP_SHOW_SECOND = 2;
    public static int MAP_SHOW_THIRD = 3;
    /**
     * VALUE_N is 1 like MAP_SHOW_DEFAULT, VALUE_O and VALUE_X are both 3 like MAP_SHOW_THIRD, and
     * VALUE_W to VALUE_Z run 4 to 6, above every show mode.
     */
    public static int VALUE_N = MAP_SHOW_DEFAULT;
    public static int VALUE_O = 3;
    public static int VALUE_X = 3;
    public static int VALUE_W = 4;
    public static int VALUE_Y = 5;
    public static int VALUE_Z = 6;

    /** Flag show modes. */
    public static int FLAG_SHOW_DEFAULT = 1;
    public static int FLAG_SHOW_SECOND = 2;
    public static int FLAG_SHOW_THIRD = 3;
    public static int FLAG_SHOW_FOURTH = 4;
    /**
     * VALUE_Q, VALUE_R and VALUE_S match FLAG_SHOW_DEFAULT, FLAG_SHOW_THIRD and FLAG_SHOW_FOURTH
     * at 1, 3 and 4; none equals FLAG_SHOW_SECOND.
     */
    public static int VALUE_Q = FLAG_SHOW_DEFAULT;
    public static int VALUE_R = 3;
    public static int VALUE_S = 4;

    /** Flag select modes. */
    public static int VALUE_T = 1;
    public static int VALUE_U = 2;
    public static int VALUE_V = 3;

    /** Map sets, in the order of the configureMapSet texts. */
    public static int MAP_SET_SELECT = 0;
    public static int MAP_SET_SWAP = 1;
    public static int MAP_SET_ASSIGN = 2;

    /** updateCountryData item types, one for each map set: label, tag, resources. */
    public static int VALUE_J = MAP_SET_SELECT;
    public static int VALUE_K = MAP_SET_SWAP;
    public static int VALUE_L = MAP_SET_ASSIGN;

    /**
     * Overlay states run 0 to 2, with 0 as the default.
     */
    public static int OVERLAY_DEFAULT = 0;
    public static int OVERLAY_LOADING = 1;
    public static int OVERLAY_LOADED = 2;

    /**
     * Stores each argument as given; the bitmaps are the caller's own objects, not copies.
     */
    public MapTile(int index, int kind, String text, int level, float left, float top, float right, float bottom,
                   Bitmap imageNormal, Bitmap imageHover, Bitmap imagePressed, boolean enabled) {

        this.index = index;
        this.kind = kind;
        this.text = text;
        this.level = level;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.imageNormal = imageNormal;
        this.imageHover = imageHover;
        this.imagePressed = imagePressed;
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        // Prints only the index, through AppMethods.intToString.
        return "idx=" + AppMethods.intToString(index);
    }
}
