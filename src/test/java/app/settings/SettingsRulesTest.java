/*
 * Checks PrefsStore's seeding rules and LocaleHelper's language choice against a fresh Robolectric
 * application. An int value set before resetDefaults seeds its key is not kept, and seeding again
 * leaves stored values alone. Neighbouring keys do not overwrite each other, and a stored language
 * the helper does not apply yields English.
 */
package app.settings;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The preference rules and the language choice that every screen and the start rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settersWriteOnlySeededKeysAndSeedingKeepsStoredValues() {
        PrefsStore store = new PrefsStore(context);
        store.setIntPref(PrefsStore.iFragmentActual, 10);
        // Reads back 0, not 10, because the write before seeding did not take.
        assertEquals(0, store.getIntPref(PrefsStore.iFragmentActual));

        store.resetDefaults(false);
        // Seeding gives the language list its default "#".
        assertEquals("#", store.getStringPref(PrefsStore.languageList, ""));
        store.setIntPref(PrefsStore.iFragmentActual, 10);
        // Seeding a second time keeps the 10 stored between the two calls.
        store.resetDefaults(false);
        assertEquals(10, store.getIntPref(PrefsStore.iFragmentActual));
    }

    @Test
    public void eachKeyKeepsItsOwnValue() {
        PrefsStore store = new PrefsStore(context);
        store.resetDefaults(false);
        store.setLongPref(PrefsStore.rateAnsweredTime, 5);
        store.setLongPref(PrefsStore.resultLoadCounter, 7);
        store.setStringPref(PrefsStore.admobLastStatus, "a");
        // All five neighbouring keys are written, including the two not read back, so a key
        // sharing storage with another would show up as a changed value below.
        store.setStringPref(PrefsStore.admobLastStatusCheck, "b");
        store.setStringPref(PrefsStore.admobLastStatusRetry, "c");
        assertEquals(5, store.getLongPref(PrefsStore.rateAnsweredTime));
        assertEquals("a", store.getStringPref(PrefsStore.admobLastStatus, ""));
        assertEquals("b", store.getStringPref(PrefsStore.admobLastStatusCheck, ""));
    }

    @Test
    public void chosenLanguageIsAppliedAndUnknownOnesFallBackToEnglish() {
        PrefsStore store = new PrefsStore(context);
        store.setStringPref(PrefsStore.languageList, "de");
        // onAttach returns a context whose configuration carries the stored language as its first
        // locale.
        assertEquals("de", language(LocaleHelper.onAttach(context, "MA")));

        store.setStringPref(PrefsStore.languageList, "zh");
        // "zh" is stored but not applied, so the locale falls back to "en".
        assertEquals("en", language(LocaleHelper.onAttach(context, "MA")));
    }

    private static String language(Context ctx) {
        return ctx.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
