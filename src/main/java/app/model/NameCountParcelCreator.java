/*
 * Rebuilds a NameCountParcel from a Parcel in the SafeParcelable field-tagged format. It reads
 * fields by id until the object's end offset, then constructs the object once.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads back what NameCountParcel.writeToParcel writes: name under id 1, count under id 2.
 */
public final class NameCountParcelCreator implements Parcelable.Creator<NameCountParcel> {
    @Override
    public NameCountParcel createFromParcel(Parcel in) {
        // end is the parcel position just past this object, and the loop stops there.
        int end = SafeParcelReader.validateObjectHeader(in);
        String name = null;
        // A field absent from the parcel leaves name null and count 0.
        int count = 0;
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: name = SafeParcelReader.createString(in, header); break;
                case 2: count = SafeParcelReader.readInt(in, header); break;
                // Unknown ids are skipped rather than rejected, which keeps the reader aligned.
                default: SafeParcelReader.skipUnknownField(in, header);
            }
        }
        SafeParcelReader.ensureAtEnd(in, end);
        return new NameCountParcel(name, count);
    }

    @Override
    public NameCountParcel[] newArray(int size) {
        return new NameCountParcel[size];
    }
}
