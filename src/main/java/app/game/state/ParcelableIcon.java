/*
 * Holds an icon's position, size and Drawable, and implements Parcelable. writeToParcel writes x,
 * y, width and height in that order, and the private Parcel constructor reads them back in the
 * same order. The Drawable is never written, so an instance rebuilt through CREATOR has a null
 * icon.
 */
package app.game.state;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import app.util.AppMethods;

public class ParcelableIcon implements Parcelable {

    public int x, y;
    public int width, height;
    public Drawable icon;

    public ParcelableIcon(int x, int y, int width, int height, Drawable icon) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.icon = icon;
    }

    @Override
    public int describeContents() {
        // Zero tells Parcel that no file descriptors are among the written contents.
        return 0;
    }

    @Override
    public String toString() {
        return AppMethods.intToString(x);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        parcel.writeInt(x);
        parcel.writeInt(y);
        parcel.writeInt(width);
        parcel.writeInt(height);
    }

    public static final Creator<ParcelableIcon> CREATOR = new Creator<ParcelableIcon>() {

        @Override
        public ParcelableIcon createFromParcel(Parcel parcel) {
            return new ParcelableIcon(parcel);
        }

        @Override
        public ParcelableIcon[] newArray(int size) {
            return new ParcelableIcon[size];
        }
    };

    private ParcelableIcon(Parcel parcel) {
        this.x = parcel.readInt();
        this.y = parcel.readInt();
        this.width = parcel.readInt();
        this.height = parcel.readInt();
    }
}
