package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable pair of strings, set once in the constructor and then written to a Parcel.
 */
public final class StringPairParcel extends r3.a_2 {
    public static final Parcelable.Creator<StringPairParcel> CREATOR = new StringPairParcelCreator();
    private final String first;
    private final String second;

    public StringPairParcel(String str, String str2) {
        this.first = str;
        this.second = str2;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel dest, int flags) {
        int a2 = r3.c_2.a(dest);
        // Field ids 1 and 2 must stay in step with what StringPairParcelCreator reads back.
        r3.c_2.m(dest, 1, this.first, false);
        r3.c_2.m(dest, 2, this.second, false);
        r3.c_2.b(dest, a2);
    }
}
