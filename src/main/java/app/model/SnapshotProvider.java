package app.model;

import g4.i_2;

public interface SnapshotProvider {
    /**
     * Returns the current i_2 value; this interface sets no rule on whether it may be null.
     */
    i_2 getSnapshot();
}
