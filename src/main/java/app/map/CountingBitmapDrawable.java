package app.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

public class CountingBitmapDrawable extends BitmapDrawable {
	private int useCount = 0;
	private int cacheCount = 0;
	private boolean recycleEnabled;

	public CountingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);

    }

	private synchronized boolean isBitmapValid() {
		Bitmap bitmap = null;
		try {
			bitmap = getBitmap();
		} catch (Exception ex) {
		}

		return (bitmap != null && !bitmap.isRecycled());
	}

	/**
	 * Recycles only when both counts are at or below zero, recycling is enabled and the bitmap is
	 * not already recycled, so a bitmap is not recycled twice through here.
	 */
	private synchronized void recycleIfUnused() {
		try {
			if (useCount <= 0 && cacheCount <= 0 && recycleEnabled &&
					isBitmapValid()) {
				Log.d("CountingBitmapDrawable", "No longer being used or cached so recycling. " + toString());
				getBitmap().recycle();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Raises or lowers the use count for the bitmap and recycles the bitmap once it is no longer used or cached.
	 *
	 * @param inUse true if the drawable is being used elsewhere, false if it's no longer needed.
	 */
	public void setInUse(boolean inUse) {
		try {
			// The count may drop below zero, and the check in recycleIfUnused treats that like
			// zero.
			synchronized (this) {
				if (inUse) {
					useCount += 1;
				} else {
					useCount -= 1;
				}
			}
			recycleIfUnused();
		} catch (Exception ex) {
		}
	}
}
