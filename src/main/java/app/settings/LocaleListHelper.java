/*
 * Wraps a Locale array in an android.os.LocaleList, a class that exists only from API 24.
 */
package app.settings;

import android.os.LocaleList;

import java.util.Locale;

public abstract class LocaleListHelper {
    public static LocaleList create(Locale[] locales) {
        return new LocaleList(locales);
    }
}
