/*
 * Rebuilds a StringPairParcel from a SafeParcelable-format Parcel. It reads id-tagged fields until
 * the object's end offset, then builds the pair once.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads back what StringPairParcel.writeToParcel writes: the two strings under ids 1 and 2.
 */
public final class StringPairParcelCreator implements Parcelable.Creator<StringPairParcel> {
    @Override
    public StringPairParcel createFromParcel(Parcel in) {
        // end is the position just past this object's data, and the loop stops there.
        int end = SafeParcelReader.validateObjectHeader(in);
        String first = null;
        // Either string that is missing from the parcel stays null.
        String second = null;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: first = SafeParcelReader.createString(in, header); break;
                case 2: second = SafeParcelReader.createString(in, header); break;
                // Unknown field ids are skipped so the stream stays aligned.
                default: SafeParcelReader.skipUnknownField(in, header);
            }
        }
        SafeParcelReader.ensureAtEnd(in, end);
        return new StringPairParcel(first, second);
    }

    @Override
    public StringPairParcel[] newArray(int size) {
        return new StringPairParcel[size];
    }
}
