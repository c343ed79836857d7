package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable name and count, set once in the constructor and then written to a Parcel.
 */
public final class NameCountParcel extends r3.a_2 {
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
        int a2 = r3.c_2.a(dest);
        // Name goes under id 1 and count under id 2; NameCountParcelCreator must read the same
        // ids.
        r3.c_2.m(dest, 1, this.name, false);
        r3.c_2.h(dest, 2, this.count);
        r3.c_2.b(dest, a2);
    }
}
