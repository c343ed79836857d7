/*
 * Builds the settings screen from an XML preference resource. It shows each list preference's
 * chosen entry as its summary and attaches view or email intents to the link entries. onAttach
 * keeps the Activity, and onCreate finds the preferences, writes stored values into them, sets up
 * the links and binds summaries through nested categories. While the fragment is resumed,
 * shared-preference changes refresh the changed item's summary, but a language change shows a
 * message dialog instead. Clicking the description sends message 101 to the handler given to the
 * constructor.
 */
package eu.valriza.game.worldprovinces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.settings.PrefsStore;
import app.util.AppMethods;

public class SettingsFragment extends
        PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private Handler handler;
    private boolean confirmed = false;
    private PrefsStore appPrefs = null;
    /**
     * Set in onAttach. onCreate uses it for PrefsStore, the default shared preferences and the
     * intent builders.
     */
    private Activity activity = null;
    private SharedPreferences sharedPrefs;
    private ListPreference languageListPref;
    private ListPreference scaleFlagPref;
    private ListPreference scaleProvinceNamePref;
    private ListPreference scaleProvinceBorderPref;
    private ListPreference historyRangePref;
    private CheckBoxPreference exportDatabasePref;
    private Preference descriptionPref;
    private Preference websitePref;
    private Preference emailPref;
    private Preference ratePref;
    private Preference morePref;
    private Preference privacyPref;

	/**
	 * sendWhat needs the handler from this constructor; after the no-arg constructor it is null
	 * and nothing is sent.
	 */
	public SettingsFragment(Handler h)
    {
        this.handler = h;
    }

    public SettingsFragment() {
    }

    /**
     * Sends a bare message with only what set and both args zero.
     */
    private void sendWhat (int what)
    {
        if (handler == null) return;
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.arg1 = 0;
        msg.arg2 = 0;
        handler.sendMessage(msg);
    }
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The Activity check runs before onCreate, which needs the Activity to build preferences
        // and intents.
        if (!(context instanceof Activity))
        {
            throw new IllegalStateException("Fragment must be attached to an Activity");
        }
        this.activity = (Activity) context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // PreferenceFragmentCompat.onCreate calls onCreatePreferences, so the XML is loaded before
        // the findPreference calls below.
        super.onCreate(savedInstanceState);
        // A single try covers all setup. If a list-preference key is absent, findPreference
        // returns null and the listener call throws, which skips everything after it.
        try
        {
            // Preferences
            appPrefs = new PrefsStore(activity);
            // Preferences
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // Initialize list preferences
            languageListPref = findPreference(PrefsStore.languageList);
            // Set up a listener whenever a key changes
            languageListPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    // Returning true accepts every new value as given.
                    return true;
                }
            });
            // Initialize list preferences
            scaleFlagPref = findPreference(PrefsStore.scaleFlag);
            // Set up a listener whenever a key changes
            scaleFlagPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    return true;
                }
            });
            // Initialize list preferences
            scaleProvinceNamePref = findPreference(PrefsStore.scaleProvinceName);
            // Set up a listener whenever a key changes
            scaleProvinceNamePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    return true;
                }
            });
            // Initialize list preferences
            scaleProvinceBorderPref = findPreference(PrefsStore.scaleProvinceBorder);
            // Set up a listener whenever a key changes
            scaleProvinceBorderPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    return true;
                }
            });
            // Initialize list preferences
            historyRangePref = findPreference(PrefsStore.maximumRangeOfSavedHistory);
            // Set up a listener whenever a key changes
            historyRangePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    return true;
                }
            });
            // Not null-checked, unlike the link preferences. syncListSummaries calls setChecked on
            // it directly.
            exportDatabasePref = findPreference(PrefsStore.exportDatabase);
            // Description
            descriptionPref = this.getPreferenceManager().findPreference("pref_o_ps_description");
            // The link preferences are optional, and any key absent from the XML is skipped.
            if (descriptionPref != null)
            {
                descriptionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        sendWhat(101);
                        return true;
                    }
                });
            }
            // Website
            websitePref = this.getPreferenceManager().findPreference("pref_o_ps_www");
            if (websitePref != null)
            {
                // With an intent set and no click listener consuming the click, tapping the
                // preference starts that intent.
                Intent intent = AppMethods.buildViewIntent(activity, getResources().getString(ResourceIds3.websiteUrl));
                if (intent != null)
                    websitePref.setIntent(intent);
            }
            // E-mail
            emailPref = this.getPreferenceManager().findPreference("pref_o_ps_email");
            if (emailPref != null)
            {
                Intent intent = AppMethods.buildEmailIntent(activity, getResources().getString(ResourceIds3.contactEmail),
                        AppMethods.getPackageNameFor(activity, false), "");
                if (intent != null)
                    emailPref.setIntent(intent);
            }
            // Rate
            ratePref = this.getPreferenceManager().findPreference("pref_o_ps_rate");
            if (ratePref != null)
            {
                // Store link
                Intent intent = AppMethods.buildViewIntent(activity, getResources().getString(ResourceIds3.storeAppUrl)
                        + AppMethods.getPackageNameFor(activity, false));
                // If no intent is built for the store link, the web link with the same package
                // name is tried next.
                if (intent==null) // Fallback link
                    intent = AppMethods.buildViewIntent(activity,
                        getResources().getString(ResourceIds3.storeWebUrl)
                                    + AppMethods.getPackageNameFor(activity, false));
                if (intent != null)
                    ratePref.setIntent(intent);
            }
            // More
            morePref = this.getPreferenceManager().findPreference("pref_o_ps_more");
            if (morePref != null)
            {
                Intent intent = AppMethods.buildViewIntent(activity, getResources().getString(ResourceIds3.moreAppsUrl));
                if (intent != null)
                    morePref.setIntent(intent);
            }
            // Privacy policy
            privacyPref = this.getPreferenceManager().findPreference("pref_o_ps_privacy_policy");
            if (privacyPref != null)
            {
                Intent intent = AppMethods.buildViewIntent(activity, getResources().getString(ResourceIds3.privacyPolicyUrl));
                if (intent != null)
                    privacyPref.setIntent(intent);
            }
            // Load stored values into the preferences
            syncListSummaries();
            // Now that the value is known, set the pref summary field.
            for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++)
            {
                // Only top-level items are visited here. bindPreferenceTree descends into
                // categories.
                Preference preference = getPreferenceScreen().getPreference(i);
                bindPreferenceTree(sharedPrefs, preference);
            }
        } catch (Exception e)
        {
        }
    }
    @Override
    public void onPause()
    {
        super.onPause();

        try
        {
            // Unregister the listener
            this.getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            AppMethods.checkFlags(1, "onPause");
        } catch (Exception e)
        {
            Log.e("PreferenceFragment", "Error unregistering listener: " + e.getMessage());
        }
    }
    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            // Register the listener
            this.getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }
        catch (Exception e)
        {
            Log.e("PreferenceFragment", "Error registering listener: " + e.getMessage());
        }
    }
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        // Load preferences from XML
        setPreferencesFromResource(ResourceIds4.preferences, rootKey);
    }
    /**
     * Refresh preferences if the user changes the value
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        try
        {
            Preference preference = findPreference(key);
            // Keys that have no preference on this screen are ignored.
            if (preference == null)
                return;
            // While confirmed is false, a language change only shows the dialog and returns, so
            // that summary is not refreshed in this call.
            if (key.equals(PrefsStore.languageList) && !this.confirmed)
            {
                // Show message
                AppMethods.showMessageDialog(getActivity(),
                        getResources().getString(ResourceIds3.languageChangeTitle),
                        getResources().getString(ResourceIds3.languageChangeMessage));
                return;
            }
            // Update summary
            bindPreferenceSummary(sharedPreferences, key);
        }
        catch (Exception e)
        {
            Log.e("SharedPrefChange", "Error updating preference: " + e.getMessage());
        }
    }
    /**
     * Each list takes its stored string or, if none is stored, its first entry value. setValue
     * also writes that value back, so a missing key becomes stored.
     */
    private void syncListSummaries()
    {
        // Primary
        languageListPref.setValue(sharedPrefs.getString(
            PrefsStore.languageList, languageListPref.getEntryValues()[0].toString()));
        // Secondary
        scaleFlagPref.setValue(sharedPrefs.getString(
            PrefsStore.scaleFlag, scaleFlagPref.getEntryValues()[0].toString()));
        // Third
        scaleProvinceNamePref.setValue(sharedPrefs.getString(
            PrefsStore.scaleProvinceName, scaleProvinceNamePref.getEntryValues()[0].toString()));
        // Fourth
        scaleProvinceBorderPref.setValue(sharedPrefs.getString(
            PrefsStore.scaleProvinceBorder, scaleProvinceBorderPref.getEntryValues()[0].toString()));
        exportDatabasePref.setChecked(sharedPrefs.getBoolean(
                PrefsStore.exportDatabase, false));
    }
    /**
     * Check if preference is a group and bind it, else bind simple preference
     * @param s       the shared preferences
     * @param p       the preference
     */
    private void bindPreferenceTree(SharedPreferences s, Preference p)
    {
        // The method recurses through categories to any depth and binds each leaf by its key.
        if (p instanceof PreferenceCategory)
        {
            PreferenceCategory cat = (PreferenceCategory) p;
            for (int j = 0; j < cat.getPreferenceCount(); j++)
            {
                Preference preference = cat.getPreference(j);
                bindPreferenceTree(sharedPrefs, preference);
            }
        }
        else
        {
            // Bind item
            bindPreferenceSummary(sharedPrefs, p.getKey());
        }
    }
    /**
     * Bind single simple preference
     *
     * @param s           {@link SharedPreferences}
     * @param key         name of the preference
     */
    private void bindPreferenceSummary(SharedPreferences s, String key)
    {
        // Only list and text preferences get summaries. getEntry gives the label for the current
        // value, or null when the value matches no entry.
        Preference preference = findPreference(key);
        // Associate preference with its value
        if (preference instanceof ListPreference)
        {
            ListPreference listPreference = (ListPreference) preference;
            preference.setSummary(listPreference.getEntry());
        }
        if (preference instanceof EditTextPreference)
        {
            EditTextPreference editTextPreference = (EditTextPreference) preference;
            preference.setSummary(editTextPreference.getText());
        }
    }
}
