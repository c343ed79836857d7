package app.model;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface SnapshotProvider {
    /**
     * Returns the current IObjectWrapper value; this interface sets no rule on whether it may be null.
     */
    IObjectWrapper getSnapshot();
}
