/*
 * Picks and applies the app language. onAttach first seeds preference defaults through PrefsStore,
 * then resolveLanguage takes the saved choice under PrefsStore.languageList or, if that still
 * holds the "#" marker, the system language, and narrows it to a supported code. setLocale stores
 * that code under its own SELECTED_LANGUAGE key and applies it to the context's resources, using a
 * configuration context from API 24 on and an in-place resource update before that.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;

import java.util.Locale;

public abstract class LocaleHelper {
    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";
    private static final String DEFAULT_LANGUAGE = "en";

    public static Context onAttach(Context context, String defaultLanguage) {
        String lang;
        // resetDefaults(false) writes languageList as "#" only when the key is absent, so on a
        // first launch resolveLanguage finds "#" and falls back to the system language.
        new PrefsStore(context).resetDefaults(false);
        lang = resolveLanguage(context, defaultLanguage);
        return setLocale(context, lang);
    }

    public static Context setLocale(Context context, String language) {
        // The code is saved under SELECTED_LANGUAGE with apply, which writes asynchronously;
        // resolveLanguage reads PrefsStore.languageList instead, so this stored value does not
        // feed back into onAttach.
        persistLanguage(context, language);
        // The two branches return different things: the API 24+ path returns a new configuration
        // context, while the legacy path mutates the existing Resources and returns the same
        // context.
        if (Build.VERSION.SDK_INT >= 24) {
            return updateResourcesApi24(context, language);
        }
        return updateResourcesLegacy(context, language);
    }

    private static String resolveLanguage(Context context, String defaultLanguage) {
        String systemLanguage;
        String selectedLanguage;
        PrefsStore prefs = new PrefsStore(context);
        systemLanguage = getSystemLanguage();
        // getStringPref returns "" when the key is missing, which sanitizeLanguage turns into
        // "en". Example: stored "#" with system language "fr" gives "fr"; stored "ja" gives "en".
        selectedLanguage = prefs.getStringPref(PrefsStore.languageList, "#").toString();
        if (selectedLanguage.equals("#"))
            return sanitizeLanguage(systemLanguage);
        else
            return sanitizeLanguage(selectedLanguage);
    }

    private static void persistLanguage(Context context, String language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SELECTED_LANGUAGE, language);
        editor.apply();
    }

    /**
     * Only the nine listed codes pass through unchanged; any other input, including "" and
     * region-qualified forms such as "pt-BR", becomes DEFAULT_LANGUAGE.
     */
    private static String sanitizeLanguage(String language) {
        switch (language) {
            case "de":
            case "it":
            case "en":
            case "es":
            case "pl":
            case "pt":
            case "ru":
            case "fr":
            case "in":
                return language;
            default:
                return DEFAULT_LANGUAGE;
        }
    }

    private static String getSystemLanguage() {
        if (Build.VERSION.SDK_INT >= 24) {
            // Only the first, highest-priority entry of the device locale list is used; later
            // fallback languages are ignored.
            return LocaleList.getDefault().get(0).getLanguage().toString();
        } else {
            return Locale.getDefault().getLanguage().toString();
        }
    }

    private static Context updateResourcesLegacy(Context context, String language) {
        Locale locale;
        locale = new Locale(language);
        // Locale.setDefault changes the process-wide default, so date and number formatting
        // elsewhere in the app also switches to the chosen language.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        configuration.setLayoutDirection(locale);
        // updateConfiguration mutates the shared Resources object, so the change reaches every
        // component that uses these resources, not just this context.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    private static Context updateResourcesApi24(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Configuration configuration = context.getResources().getConfiguration();

        if (Build.VERSION.SDK_INT >= 24) {
            configuration.setLocale(locale);
            // The locale list is replaced by a single entry, so resource lookup has no fallback to
            // other device languages.
            configuration.setLocales(LocaleListHelper.create(new Locale[]{locale}));
        } else {
            configuration.locale = locale;
        }
        configuration.setLayoutDirection(locale);

        // The new locale is visible only through the returned context; callers must use it in
        // place of the one passed in.
        return context.createConfigurationContext(configuration);
    }
}
