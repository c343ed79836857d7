/*
 * Static helpers that turn millisecond timestamps, or the current time, into text with
 * SimpleDateFormat in the default locale and time zone. Each call builds its own formatter, so no
 * formatter instance is shared between threads.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class DateFormats {
	
	public static String formatTimestamp(long tstamp, String mask) {
		return new SimpleDateFormat(mask, Locale.getDefault())
				.format(new Date(tstamp));
	}

	public static String formatNow(String mask) {
		return new SimpleDateFormat(mask, Locale.getDefault())
				.format(new Date());
	}

	public static String formatTime(long tstamp) {
		return new SimpleDateFormat("hh:mm:ss.SSS", Locale.getDefault())
				.format(new Date(tstamp));
	}

	public static String formatFullNow() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.zzz", Locale.getDefault())
				.format(new Date());
	}

	public static long getCurrentTimeMillis() {
		return Calendar.getInstance().getTimeInMillis();
	}
}
