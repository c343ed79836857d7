/*
 * Holds an immutable name and count as a SafeParcelable, writing them as numbered fields so that
 * CREATOR, a NameCountParcelCreator, can rebuild instances from a Parcel.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class NameCountParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<NameCountParcel> CREATOR = new NameCountParcelCreator();
    private final int count;
    private final String name;

    public NameCountParcel(String str, int count) {
        this.name = str;
        this.count = count;
    }

    public final int getCount() {
        return this.count;
    }

    public final String getName() {
        return this.name;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel dest, int flags) {
        // The position returned by beginObjectHeader must reach finishObjectHeader so the header
        // gets the object's length. Field ids 1 and 2 are what the reading side matches, so
        // renumbering them breaks existing readers.
        int a2 = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, this.name, false);
        SafeParcelWriter.writeInt(dest, 2, this.count);
        SafeParcelWriter.finishObjectHeader(dest, a2);
    }
}
