package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class DateFormats {
	
	public static String formatTimestamp(long tstamp, String mask) {
		Locale l = Locale.getDefault();
		String cc1 = new SimpleDateFormat(mask, l)
				.format(new Date(tstamp));
		return cc1;
	}

	public static String formatNow(String mask) {
		Locale l = Locale.getDefault();
		String cc1 = new SimpleDateFormat(mask, l)
				.format(new Date());
		return cc1;
	}

	/**
	 * "hh" is a 12-hour clock with no AM/PM marker, so 1 am and 1 pm both show 01.
	 */
	public static String formatTime(long tstamp) {
		Locale l = Locale.getDefault();
		String cc1 = new SimpleDateFormat("hh:mm:ss.SSS", l)
				.format(new Date(tstamp));
		return cc1;
	}

	/**
	 * "zzz" prints the time zone name, not milliseconds.
	 */
	public static String formatFullNow() {
		Locale l = Locale.getDefault();
		String cc1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.zzz", l)
				.format(new Date());
		return cc1;
	}

	public static long getCurrentTimeMillis() {
		long lt = Calendar.getInstance().getTimeInMillis();
		return lt;
	}
}
