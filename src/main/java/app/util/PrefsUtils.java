/*
 * Reads and writes int preferences through PrefsStore, and each call opens a new store. Any
 * exception is swallowed and the method returns false.
 */
package app.util;

import android.content.Context;

import app.settings.PrefsStore;

public abstract class PrefsUtils {
	
	/**
	 * Any non-zero stored value, including a negative one, counts as stored.
	 */
	public static boolean hasStoredValue(Context mContext){
		PrefsStore prefs;
		try {
			prefs = new PrefsStore(mContext);
			long ret = prefs.getIntPref(PrefsStore.shownAdsFlag);
			if (ret != 0) {
				return true;
			}
		} catch(Exception e) {}
		return false;
	}
	
	public static boolean isSpecialMode(Context mContext) {
		PrefsStore prefs;
		try {
			prefs = new PrefsStore(mContext);
			long ret = prefs.getIntPref(PrefsStore.iFragmentActual);
			if (ret == 2) {
				return true;
			}
		} catch(Exception e) {}
		return false;
	}
	
	/**
	 * Writes state only when it differs from the stored value, and returns false on every path.
	 */
	public static boolean storeValue(Context mContext, int state) {
		PrefsStore prefs;
		try {
			prefs = new PrefsStore(mContext);
			long stored = prefs.getIntPref(PrefsStore.shownAdsFlag);
			if (stored != state) {
				prefs.setIntPref(PrefsStore.shownAdsFlag, state);
			}
		} catch(Exception e) {}
		return false;
	}
	
}
