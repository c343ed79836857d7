/*
 * Typed access to the default SharedPreferences of a context, plus the public key names used
 * across the app. resetDefaults batches many entries through putTyped, which parses string
 * defaults into the declared ValueType, and commits them once at the end. The getters return 0,
 * false or "" when a key is missing or a read throws. The int, long and float setters write only
 * keys that already exist, so those keys must be seeded by resetDefaults before any setter call
 * can store a value, while setStringPref always writes.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.util.AppMethods;
import app.util.DateFormats;

public class PrefsStore {
    private Context context;
    /**
     * Every getter, setter and resetDefaults reassigns this field before use. putTyped reads it
     * without fetching it, so putTyped works only after resetDefaults has set it.
     */
    private SharedPreferences preferences;

    /**
     * Chooses which SharedPreferences put method putTyped calls and which parser converts its
     * string value.
     */
    public enum ValueType {
        A_STR,
        B_INT,
        C_BOOL,
        D_LONG,
        E_FLOAT
    }

    public PrefsStore(Context context) {
        this.context = context;
    }

    /**
     * Invalid numeric text throws NumberFormatException, which escapes to the catch in
     * resetDefaults and discards the whole uncommitted batch. Boolean.parseBoolean never throws:
     * anything other than "true" in any letter case stores false.
     */
    private void putTyped(SharedPreferences.Editor editor, String key, String value, ValueType type, boolean resetValues) {
        // Because && binds tighter than ||, this writes when contains(key) differs from
        // resetValues. With resetValues false it seeds only missing keys; with true it overwrites
        // only existing ones. Example: with the key absent and resetValues true, nothing is
        // written, so a reset never creates a key.
        if (!preferences.contains(key) && !resetValues || preferences.contains(key) && resetValues) {
            if (type == ValueType.A_STR) {
                editor.putString(key, value);
            } else if (type == ValueType.B_INT) {
                editor.putInt(key, Integer.parseInt(value));
            } else if (type == ValueType.C_BOOL) {
                editor.putBoolean(key, Boolean.parseBoolean(value));
            } else if (type == ValueType.D_LONG) {
                editor.putLong(key, Long.parseLong(value));
            } else if (type == ValueType.E_FLOAT) {
                editor.putFloat(key, Float.parseFloat(value));
            }
        }
    }

    //region Getters

    public boolean getBooleanPref(String key) {
        // A key stored under another type makes getBoolean throw ClassCastException; that
        // exception is swallowed, so the result is false, the same as for a missing key.
        boolean value = false;
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
            if (preferences.contains(key))
                value = preferences.getBoolean(key, false);
        }
        catch(Exception ignored) { }
        return value;
    }

    public float getFloatPref(String key) {
        // Missing keys, wrong stored types and any exception all yield 0, so callers cannot tell
        // them apart from a stored 0.
        float value = 0;
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
            if (preferences.contains(key))
                value = preferences.getFloat(key, 0f);
        }
        catch(Exception ignored) { }
        return value;
    }

    public int getIntPref(String key) {
        // Example: listPosition seeded from "-1" returns -1, but an absent key returns 0, not -1.
        int value = 0;
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
            if (preferences.contains(key))
                value = preferences.getInt(key, 0);
        }
        catch(Exception ignored) { }
        return value;
    }

    public long getLongPref(String key) {
        // A value stored as an int, not a long, throws ClassCastException and returns 0.
        long value = 0;
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
            if (preferences.contains(key))
                value = preferences.getLong(key, 0l);
        }
        catch(Exception ignored) { }
        return value;
    }

    public String getStringPref(String key, String defValue) {
        // If the key is missing, the result is "", not defValue. defValue is used only for a key
        // that is present. Example: getStringPref(languageList, "#") on empty preferences returns
        // "".
        String value = "";
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
            if (preferences.contains(key))
                value = preferences.getString(key, defValue);
        }
        catch(Exception ignored) { }
        return value;
    }

    //endregion

    //region Setters

    public void setFloatPref(String key, float value) {
        // The write happens only for a key that already exists; a missing key is skipped without
        // any signal. commit runs synchronously on the calling thread, and its boolean result is
        // ignored.
        SharedPreferences.Editor editor;
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
            if(preferences.contains(key)) {
                editor = preferences.edit();
                editor.putFloat(key, value);
                editor.commit();
            }
        }
        catch(Exception ignored) { }
    }

    /**
     * Like setFloatPref, this stores nothing unless resetDefaults has already created the key.
     */
    public void setIntPref(String key, int value) {
        SharedPreferences.Editor editor;
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
            if(preferences.contains(key)) {
                editor = preferences.edit();
                editor.putInt(key, value);
                editor.commit();
            }
        }
        catch(Exception ignored) { }
    }

    /**
     * Storing into a key that resetDefaults seeded with a different type replaces it with a long;
     * later reads of the old type then fall back to 0.
     */
    public void setLongPref(String key, long value) {
        SharedPreferences.Editor editor;
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
            if(preferences.contains(key)) {
                editor = preferences.edit();
                editor.putLong(key, value);
                editor.commit();
            }
        }
        catch(Exception ignored) { }
    }

    /**
     * Unlike the numeric setters, this writes without a contains check, so it can create new keys.
     */
    public void setStringPref(String key, String value) {
        SharedPreferences.Editor editor;
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
            editor = preferences.edit();
            editor.putString(key, value);
            editor.commit();
        }
        catch(Exception ignored) { }
    }

    //endregion

    //region Reset Preferences

    public void resetDefaults(boolean NotDeleteAds) {
        SharedPreferences.Editor editor;
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
            editor = preferences.edit();
            if (!NotDeleteAds) {
                // "#" marks "no language chosen"; LocaleHelper checks for this value to fall back
                // to the system language.
                putTyped(editor, languageList, "#", ValueType.A_STR, false);

                // The current time goes through AppMethods.longToString and back through
                // Long.parseLong, so that helper must produce plain decimal text or the whole
                // batch is dropped. Because it is written only when absent, the first recorded
                // time is kept on later calls.
                putTyped(editor, rateFirstRunTime, AppMethods.longToString(DateFormats.getCurrentTimeMillis()), ValueType.D_LONG, false);
                putTyped(editor, rateLastShownTime, "0", ValueType.D_LONG, false);
                putTyped(editor, rateAnsweredTime, "0", ValueType.D_LONG, false);

                //ADS
                putTyped(editor, adAppFirstInstall, AppMethods.longToString(DateFormats.getCurrentTimeMillis()), ValueType.D_LONG, false);
                putTyped(editor, resultLoadCounter, "0", ValueType.D_LONG, false);
                putTyped(editor, adAppLastSeen, "0", ValueType.D_LONG, false);
                // This block runs only when NotDeleteAds is false, so passing NotDeleteAds here
                // behaves the same as passing false.
                putTyped(editor, admobLastSeen, "0", ValueType.D_LONG, NotDeleteAds);
                putTyped(editor, admobBannerLastSeen, "0", ValueType.B_INT, NotDeleteAds);
                putTyped(editor, admobLastStatus, "", ValueType.A_STR, NotDeleteAds);
                putTyped(editor, admobLastStatusCheck, "", ValueType.A_STR, NotDeleteAds);
                putTyped(editor, admobLastStatusRetry, "", ValueType.A_STR, NotDeleteAds);
                putTyped(editor, lastAction, "", ValueType.A_STR, false);
                putTyped(editor, lastDisplay, "0", ValueType.D_LONG, false);
                putTyped(editor, shownAdsFlag, "0", ValueType.B_INT, NotDeleteAds);
            }

            //Common
            putTyped(editor, listFilters, "", ValueType.A_STR, NotDeleteAds);
            // From here the code runs in both modes. Example: with true, a stored listPosition of
            // 5 goes back to -1, while a key that was never seeded stays absent.
            putTyped(editor, listFilterType, "", ValueType.A_STR, NotDeleteAds);
            // "-1" is parsed with Integer.parseInt, so getIntPref returns -1 after seeding, which
            // differs from the 0 it returns for an absent key.
            putTyped(editor, listPosition, "-1", ValueType.B_INT, NotDeleteAds);
            putTyped(editor, listIndex, "-1", ValueType.B_INT, NotDeleteAds);
            putTyped(editor, listIndexUnique, "-1", ValueType.B_INT, NotDeleteAds);
            putTyped(editor, listMainSortType, "", ValueType.A_STR, NotDeleteAds);
            putTyped(editor, listContinent, "0", ValueType.B_INT, NotDeleteAds);
            putTyped(editor, listType, "0", ValueType.B_INT, NotDeleteAds);

            putTyped(editor, provincesListFilters, "", ValueType.A_STR, NotDeleteAds);
            putTyped(editor, provincesListFilterType, "", ValueType.A_STR, NotDeleteAds);
            putTyped(editor, provincesListPosition, "-1", ValueType.B_INT, NotDeleteAds);
            putTyped(editor, provincesListIndex, "-1", ValueType.B_INT, NotDeleteAds);
            putTyped(editor, provincesListIndexUnique, "-1", ValueType.B_INT, NotDeleteAds);
            putTyped(editor, provincesListMainSortType, "", ValueType.A_STR, NotDeleteAds);
            // Id-like keys use D_LONG, so they must be read with getLongPref; getIntPref would hit
            // ClassCastException and return 0.
            putTyped(editor, provincesListMainCountryId, "0", ValueType.D_LONG, NotDeleteAds);

            putTyped(editor, mapsListFilters, "", ValueType.A_STR, NotDeleteAds);
            putTyped(editor, mapsListFilterType, "", ValueType.A_STR, NotDeleteAds);
            putTyped(editor, mapsListPosition, "-1", ValueType.B_INT, NotDeleteAds);
            putTyped(editor, mapsListMainSortType, "", ValueType.A_STR, NotDeleteAds);

            putTyped(editor, mapDetailId, "0", ValueType.D_LONG, NotDeleteAds);
            putTyped(editor, mapDetailName, "", ValueType.A_STR, NotDeleteAds);
            putTyped(editor, mapDetailType, "0", ValueType.B_INT, NotDeleteAds);
            putTyped(editor, mapDetailMode, "0", ValueType.B_INT, NotDeleteAds);
            putTyped(editor, mapDetailMulti, "", ValueType.A_STR, NotDeleteAds);

            putTyped(editor, countryDetailId, "0", ValueType.D_LONG, NotDeleteAds);
            putTyped(editor, countryDetailCustomName, "", ValueType.A_STR, NotDeleteAds);
            putTyped(editor, countryDetailCustomCode, "", ValueType.A_STR, NotDeleteAds);
            putTyped(editor, countryDetailCustomColor, "", ValueType.A_STR, NotDeleteAds);
            putTyped(editor, countryDetailProvinceCentral, "0", ValueType.B_INT, NotDeleteAds);
            putTyped(editor, countryDetailCountryCentral, "0", ValueType.B_INT, NotDeleteAds);
            putTyped(editor, countryDetailCustomFlag, "", ValueType.A_STR, NotDeleteAds);
            putTyped(editor, countryDetailMapId, "0", ValueType.D_LONG, NotDeleteAds);

            putTyped(editor, provincyDetailId, "0", ValueType.D_LONG, NotDeleteAds);
            putTyped(editor, provincyDetailCustomName, "", ValueType.A_STR, NotDeleteAds);

            putTyped(editor, iFragmentActual, "0", ValueType.B_INT, NotDeleteAds);
            putTyped(editor, iFragmentLast, "0", ValueType.B_INT, NotDeleteAds);
            putTyped(editor, iFragmentMode, "0", ValueType.B_INT, NotDeleteAds);
            putTyped(editor, iFragmentIdParent, "0", ValueType.D_LONG, NotDeleteAds);
            putTyped(editor, lastIdMapUsed, "0", ValueType.D_LONG, NotDeleteAds);
            putTyped(editor, iFragmentCountryEditMode, "0", ValueType.D_LONG, NotDeleteAds);

            //Flags
            putTyped(editor, mapStartMode, "-1", ValueType.B_INT, NotDeleteAds);
            putTyped(editor, mapCountryActual, "-1", ValueType.D_LONG, NotDeleteAds);
            putTyped(editor, mapProvinceActual, "-1", ValueType.D_LONG, NotDeleteAds);
            putTyped(editor, mapIdUserActual, "-1", ValueType.B_INT, NotDeleteAds);
            putTyped(editor, mapStatusMapActual, "-1", ValueType.B_INT, NotDeleteAds);
            putTyped(editor, mapConfigureMapSetTypeActual, "-1", ValueType.B_INT, NotDeleteAds);
            putTyped(editor, mapCountryCode, "", ValueType.A_STR, NotDeleteAds);
            putTyped(editor, mapPolygonSelectedStatus, "0", ValueType.B_INT, NotDeleteAds);
            // The float defaults are parsed with Float.parseFloat; mapScale starts at 1.0f, and
            // the other coordinates start at 0.0f.
            putTyped(editor, mapTotalX, "0", ValueType.E_FLOAT, NotDeleteAds);
            putTyped(editor, mapTotalY, "0", ValueType.E_FLOAT, NotDeleteAds);
            putTyped(editor, mapScale, "1", ValueType.E_FLOAT, NotDeleteAds);
            putTyped(editor, mapCenterX, "0", ValueType.E_FLOAT, NotDeleteAds);
            putTyped(editor, mapCenterY, "0", ValueType.E_FLOAT, NotDeleteAds);
            putTyped(editor, mapIdMap, "0", ValueType.D_LONG, NotDeleteAds);
            putTyped(editor, mapModeMapShow, "-1", ValueType.B_INT, NotDeleteAds);
            putTyped(editor, mapModeFlagShow, "-1", ValueType.B_INT, NotDeleteAds);

            putTyped(editor, databaseDataVersion, "0", ValueType.B_INT, NotDeleteAds);
            // These numeric-looking defaults are stored as strings, so getIntPref on them returns
            // 0 through ClassCastException; they must be read with getStringPref.
            putTyped(editor, scaleFlag, "0", ValueType.A_STR, NotDeleteAds);
            putTyped(editor, scaleProvinceName, "0", ValueType.A_STR, NotDeleteAds);
            putTyped(editor, scaleProvinceBorder, "0", ValueType.A_STR, NotDeleteAds);
            // "10" is stored as text, not an int, so callers must parse it themselves.
            putTyped(editor, maximumRangeOfSavedHistory, "10", ValueType.A_STR, NotDeleteAds);
            // Parsed to a stored boolean false, readable with getBooleanPref.
            putTyped(editor, exportDatabase, "false", ValueType.C_BOOL, NotDeleteAds);

            putTyped(editor, testAd, "", ValueType.A_STR, NotDeleteAds);

            // All writes reach disk together in this one commit; any exception earlier leaves the
            // editor uncommitted, so no partial reset is saved.
            editor.commit();
        }
        catch(Exception ignored) { }
    }

    //endregion

    //region Shared Preferences

    //Constants | Common
    public static String languageList = "pref_d_lp_language_list";
    /**
     * These strings are the stored key names: changing one orphans values saved under the old
     * name. The fields are not final, so reassigning one at runtime redirects every reader and
     * writer that uses it.
     */
    public static String listFilters = "non_pref_fragm_list_filters";
    public static String listFilterType = "non_pref_fragm_list_filter_type";
    public static String listPosition = "non_pref_fragm_list_position";
    public static String listIndex = "non_pref_fragm_list_index";
    public static String listIndexUnique = "non_pref_fragm_list_index_unique";
    public static String listMainSortType = "non_pref_fragm_list_main_sort_type";
    public static String listContinent = "non_pref_fragm_list_continent";
    public static String listType = "non_pref_fragm_list_type";
    public static String provincesListFilters = "non_pref_fragm_provinces_list_filters";
    public static String provincesListFilterType = "non_pref_fragm_provinces_list_filter_type";
    public static String provincesListPosition = "non_pref_fragm_provinces_list_position";
    public static String provincesListIndex = "non_pref_fragm_provinces_list_index";
    public static String provincesListIndexUnique = "non_pref_fragm_provinces_list_index_unique";
    public static String provincesListMainSortType = "non_pref_fragm_provinces_list_main_sort_type";
    public static String provincesListMainCountryId = "non_pref_fragm_provinces_list_main_country_id";
    public static String mapsListFilters = "non_pref_fragm_maps_list_filters";
    public static String mapsListFilterType = "non_pref_fragm_maps_list_filter_type";
    public static String mapsListPosition = "non_pref_fragm_maps_list_position";
    public static String mapsListMainSortType = "non_pref_fragm_maps_list_main_sort_type";
    public static String mapDetailId = "non_pref_fragm_map_detail_id";
    public static String mapDetailName = "non_pref_fragm_map_detail_name";
    public static String mapDetailType = "non_pref_fragm_map_detail_type";
    public static String mapDetailMode = "non_pref_fragm_map_detail_mode";
    public static String mapDetailMulti = "non_pref_fragm_map_detail_multi";
    public static String countryDetailId = "non_pref_fragm_country_detail_id";
    public static String countryDetailCustomName = "non_pref_fragm_country_detail_custom_name";
    public static String countryDetailCustomCode = "non_pref_fragm_country_detail_custom_code";
    public static String countryDetailCustomColor = "non_pref_fragm_country_detail_custom_color";
    public static String countryDetailProvinceCentral = "non_pref_fragm_country_detail_province_central";
    public static String countryDetailCountryCentral = "non_pref_fragm_country_detail_country_central";
    public static String countryDetailCustomFlag = "non_pref_fragm_country_detail_custom_flag";
    public static String countryDetailMapId = "non_pref_fragm_country_detail_country_detail_map_id";
    public static String provincyDetailId = "non_pref_fragm_provincy_detail_id";
    public static String provincyDetailCustomName = "non_pref_fragm_provincy_detail_custom_name";
    public static String iFragmentActual = "non_pref_i_fragment_actual";
    public static String iFragmentLast = "non_pref_i_fragment_last";
    public static String iFragmentMode = "non_pref_i_fragment_mode";
    public static String iFragmentIdParent = "non_pref_i_fragment_id_parent";
    public static String lastIdMapUsed = "non_pref_i_last_id_map_used";
    public static String iFragmentCountryEditMode = "non_pref_i_fragment_country_edit_mode";

    //Constants | Flags
    public static String mapStartMode = "non_pref_fragm_map_start_mode";
    public static String mapCountryActual = "non_pref_fragm_map_country_actual";
    public static String mapProvinceActual = "non_pref_fragm_map_province_actual";
    public static String mapIdUserActual = "non_pref_fragm_map_id_user_actual";
    public static String mapStatusMapActual = "non_pref_fragm_map_status_map_actual";
    public static String mapConfigureMapSetTypeActual = "non_pref_fragm_map_configure_map_set_type_actual";
    public static String mapCountryCode = "non_pref_fragm_map_country_code";
    public static String mapPolygonSelectedStatus = "non_pref_fragm_map_polygon_selected_status";
    public static String mapTotalX = "non_pref_fragm_map_total_x";
    public static String mapTotalY = "non_pref_fragm_map_total_y";
    public static String mapScale = "non_pref_fragm_map_scale";
    public static String mapCenterX = "non_pref_fragm_map_center_x";
    public static String mapCenterY = "non_pref_fragm_map_center_y";
    public static String mapIdMap = "non_pref_fragm_map_id_map";
    public static String mapModeMapShow = "non_pref_fragm_map_mode_map_show";
    public static String mapModeFlagShow = "non_pref_fragm_map_mode_flag_show";

    //Preferencias
    public static String databaseDataVersion = "non_pref_fragm_database_data_version";
    public static String scaleFlag = "pref_lp_m_scale_flag";
    public static String scaleProvinceName = "pref_lp_m_scale_province_name";
    public static String scaleProvinceBorder = "pref_lp_m_scale_province_border";
    public static String maximumRangeOfSavedHistory = "pref_lp_m_maximum_range_of_saved_history";
    public static String exportDatabase = "pref_cbp_export_database";
    public static String testAd = "non_pref_test_ad";

    /**
     * The rating timestamps are seeded only in seeding mode (resetDefaults(false)) and are never
     * reset by resetDefaults(true).
     */
    public static String rateFirstRunTime = "rfi";
    public static String rateLastShownTime = "rls";
    public static String rateAnsweredTime = "rlc";

    //Ads
    public static String adAppFirstInstall = "aafi";
    /**
     * Like the rating keys, the ad keys are written only in seeding mode and never reset by
     * resetDefaults(true).
     */
    public static String adAppLastSeen = "aals";
    public static String resultLoadCounter = "arlc";
    public static String admobLastSeen = "admob_ls";
    public static String admobBannerLastSeen = "admob_bls";
    public static String admobLastStatus = "admob_laststatus";
    public static String admobLastStatusCheck = "admob_laststatus_check";
    public static String admobLastStatusRetry = "admob_laststatus_retry";
    public static String lastAction = "la";
    public static String lastDisplay = "ld";
    public static String shownAdsFlag = "saf";

    //endregion
}
