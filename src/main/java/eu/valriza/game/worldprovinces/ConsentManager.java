/*
 * Wraps the user-consent library for one activity. The constructor fetches the consent state
 * object, and requestConsent refreshes that state and then shows a consent form when one is
 * required. canRequestAds reads the outcome afterwards. requestConsent also MD5-hashes the
 * device's Android ID into an uppercase hex identifier. The privacy options form can be reopened
 * later from any activity passed in.
 */
package eu.valriza.game.worldprovinces;

import android.app.Activity;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.util.AppMethods;

public class ConsentManager {
    /**
     * Obtained once from the constructor's activity and shared by canRequestAds and
     * requestConsent.
     */
    private final ConsentInformation consentInformation;
    private final Activity activity;

    public ConsentManager(Activity activity) {
        this.activity = activity;
        this.consentInformation = UserMessagingPlatform.getConsentInformation(activity);
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    /**
     * Reports through one of two paths. After a successful info update, the callback gets the form
     * step's error; otherwise it gets the update's own error.
     */
    public void requestConsent(ConsentCallback callback) {
        String androidId = AppMethods.getAndroidId(activity.getApplicationContext());
        // The lowercase hex digest is uppercased, so "0aff" becomes "0AFF".
        String hashedId = md5(androidId).toUpperCase();

        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .addTestDeviceHashedId(hashedId)
                .build();

        ConsentRequestParameters params =
                new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation.requestConsentInfoUpdate(activity, params,
                () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, loadAndShowError -> {
                        callback.onResult(loadAndShowError);
                    });
                },
                requestConsentError -> {
                    callback.onResult(requestConsentError);
                });
    }

    /**
     * Hex-encodes the MD5 digest of the input's bytes, taken in the platform default charset, at
     * two lowercase characters per byte, so a successful hash is always 32 characters long.
     */
    public final String md5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte[] digest = md.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF maps a negative byte into 0..255, so byte -1 becomes 255 and
                // prints as "ff" rather than "ffffffff".
                String hex = Integer.toHexString(0xFF & b);
                // Pads single-digit values, so byte 10 yields "0a" and every byte contributes
                // exactly two characters.
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Uses the activity passed in here, not the one given to the constructor.
     */
    public void showPrivacyOptionsForm(
            Activity activity,
            final ConsentForm.OnConsentFormDismissedListener listener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, listener);
    }

    public interface ConsentCallback {
        void onResult(FormError error);
    }
}
