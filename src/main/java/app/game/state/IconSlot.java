/*
 * Pairs an integer index with a bitmap in public, mutable fields.
 */
package app.game.state;

import android.graphics.Bitmap;

public class IconSlot {

    public int index;
    public Bitmap bitmap;

    public IconSlot(int index, Bitmap bitmap) {
        this.index = index;
        this.bitmap = bitmap;
    }
}
