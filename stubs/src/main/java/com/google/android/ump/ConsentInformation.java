package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Google UMP's consent information (UMP is not served). The consent status is kept
 * per app in SharedPreferences. An update finds a form required while consent is not gathered and
 * the user is in the EEA: the default locale's country, or a debug geography given for a listed
 * test device (the upper-case MD5 of the device's ANDROID_ID). Ads may be requested once consent
 * is gathered or when none is required. Listeners are answered on the main looper.
 */
public class ConsentInformation {
    public static class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE",
            "FI", "FR", "DE", "GR", "HU", "IS", "IE", "IT", "LV", "LI", "LT", "LU", "MT", "NL", "NO", "PL",
            "PT", "RO", "SK", "SI", "ES", "SE", "GB", "CH");

    private final Context context;
    private final SharedPreferences preferences;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        if (getConsentStatus() != ConsentStatus.OBTAINED) {
            setStatus(isInEea(params) ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED);
        }
        post(successListener::onConsentInfoUpdateSuccess);
    }

    public int getConsentStatus() {
        return preferences.getInt("consent_status", ConsentStatus.UNKNOWN);
    }

    public boolean canRequestAds() {
        int status = getConsentStatus();
        return status == ConsentStatus.OBTAINED || status == ConsentStatus.NOT_REQUIRED;
    }

    public void reset() {
        preferences.edit().clear().commit();
    }

    void setStatus(int status) {
        preferences.edit().putInt("consent_status", status).commit();
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private boolean isInEea(ConsentRequestParameters params) {
        ConsentDebugSettings debug = params.debugSettings;
        if (debug != null && debug.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA
                && debug.testDeviceHashedIds.contains(hashedDeviceId())) {
            return true;
        }
        return EEA.contains(Locale.getDefault().getCountry());
    }

    private String hashedDeviceId() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes("UTF-8"));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }
}
