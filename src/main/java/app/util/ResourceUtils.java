/*
 * Static helpers that read app resources: nested typed arrays into int pairs, fixed group labels
 * for single flag values, and choices between resource-backed and plain strings.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import eu.valriza.game.worldprovinces.ResourceIds3;

public abstract class ResourceUtils {
	
	/**
	 * Each entry of the outer typed array is itself a typed array: index 0 holds an int and index
	 * 1 a resource id. Returns null when arrayResId is not positive. If something throws midway, the
	 * allocated array comes back with unfilled rows as {0, 0}.
	 */
	public static int[][] loadTypedArrayPairs(Context mContext, int arrayResId) {
		int[][] pairs = null;
		if (arrayResId > 0) {
			try {
				int cId;
				Resources res = mContext.getResources();
				TypedArray rows = res.obtainTypedArray(arrayResId);
				int count = rows.length();
				pairs = new int[count][2];					
				int index = 0;
				for (int i = 0; i < count; i++) {
					int idx = rows.getResourceId(i, 0);
					TypedArray row = res.obtainTypedArray(idx);
					pairs[index][0] = row.getInt(0, 0);
					cId = row.getResourceId(1, 0);
					pairs[index][1] = cId;
					// Each inner array is recycled right after it is read, so the typed arrays are
					// released one at a time.
					row.recycle();
					index++;
				}
				rows.recycle();
				return pairs;

			} catch (Exception e) {
			}
		}
		return pairs;
	}

	/**
	 * Only the exact values 1, 2, 4, 8, 16 and 32 map to a label. Zero, negatives and any other
	 * value, including combinations such as 3, give "".
	 */
	public static String getLabelForFlag(Context mContext, int flag) {
		String loc1;
		if (flag != 0) {
			if (flag > 0) {
				if (flag == 1) {
					loc1 = mContext.getResources().getString(ResourceIds3.groupLabel1);
					return loc1;
				}
				if (flag == 2) {
					loc1 = mContext.getResources().getString(ResourceIds3.groupLabel2);
					return loc1;
				}
				if (flag == 4) {
					loc1 = mContext.getResources().getString(ResourceIds3.groupLabel4);
					return loc1;
				}
				if (flag == 8) {
					loc1 = mContext.getResources().getString(ResourceIds3.groupLabel8);
					return loc1;
				}
				if (flag == 16) {
					loc1 = mContext.getResources().getString(ResourceIds3.groupLabel16);
					return loc1;
				}
				if (flag == 32) {
					loc1 = mContext.getResources().getString(ResourceIds3.groupLabel32);
					return loc1;
				}

			} else {
				loc1= "";
				return loc1;
			}
		} else {
			loc1 = "";
			return loc1;
		}
		loc1 = "";
		return loc1;
	}

	/**
	 * With count 0, a non-empty rs1 is looked up as a string resource by name and an empty rs1
	 * falls back to lang. Any other count returns rs2 unchanged. rs1 is read only when count is 0
	 * and must then be non-null.
	 */
	public static String pickValue(Context mContext, int count, 
			String rs1, String rs2, String lang) {
		String s;
		if (count == 0) {
			if (!rs1.equals("")) {
				s = AppMethods.getStringByName(mContext, rs1);
				return s;
			} else {
				s = lang;
				return s;
			}
		} else {
			s = rs2;
			return s;
		}
	}

	public static String firstNonEmpty(String fallback, String lang) {
		if (!lang.equals("")) {
			return lang;
		} else {
			return fallback;
		}
	}
}
