/*
 * Runs Google's User Messaging Platform consent flow for one activity. updateConsentInfomation
 * stores the activity and requests a consent status update with fixed debug settings. Once the
 * update succeeds, loadForm loads and shows the consent form if the platform says one is required.
 * Ad-request permission is logged before the update and again after the form is dismissed. All
 * methods share the stored activity and consent information, so updateConsentInfomation must run
 * first, and resetConsent does nothing before it.
 */
package com.vellalia.sdk.abroad.cmp;

import android.app.Activity;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.vellalia.sdk.abroad.util.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class GoogleUMP {
    private static GoogleUMP instance;

    private Activity mActivity;
    private ConsentInformation mConsentInformation;
    private ConsentForm mConsentForm;

    private final AtomicBoolean canRequestAds = new AtomicBoolean(false);

    public static GoogleUMP getInstance() {
        if (instance == null) {
            synchronized (GoogleUMP.class) {
                instance = new GoogleUMP();
            }
        }
        return instance;
    }

    /**
     * Uses mActivity and mConsentInformation set by updateConsentInfomation. The dismiss listener
     * runs whether or not a form was shown, and it logs any error before logging the current
     * permission.
     */
    private void loadForm() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                mActivity,
                new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError loadAndShowError) {
                        // Consent has been gathered.
                        if (loadAndShowError != null) {
                            Logger.logError("loadForm onConsentFormDismissed errorCode: " + loadAndShowError.getErrorCode() + " ,message: " + loadAndShowError.getMessage());
                        }
                        Logger.logInfo("requestConsentInfoUpdate after canRequestAds: " + mConsentInformation.canRequestAds());
                    }
                }
        );
    }


    /**
     * Shows a held form only when mConsentForm is set. Any dismissal, with or without an error,
     * leads to loadForm, which shows the form again only if it is still required.
     */
    private void presentForm() {
        if (mConsentForm != null) {
            mConsentForm.show(mActivity,
                    new ConsentForm.OnConsentFormDismissedListener() {
                        @Override
                        public void onConsentFormDismissed(FormError formError) {
                            // Handle dismissal by reloading form.
                            loadForm();
                        }
                    }
            );
        }
    }


    /**
     * Clears stored consent through the platform. If updateConsentInfomation has not run yet,
     * there is no consent information and nothing happens.
     */
    public void resetConsent() {
        if (mConsentInformation != null) {
            mConsentInformation.reset();
        }
    }


    public void updateConsentInfomation(Activity activity) {
        mActivity = activity;

        // Built on every call, so each request uses EEA debug geography and this one hashed test
        // device id.
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .addTestDeviceHashedId("BB74E35E688AE04A6ED673C9DD667086")
                .build();

        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setConsentDebugSettings(debugSettings)
                .build();

        // Kept in the field because loadForm's listener reads it later.
        mConsentInformation = UserMessagingPlatform.getConsentInformation(mActivity);
        mConsentInformation.requestConsentInfoUpdate(
                mActivity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        Logger.logInfo("updateConsentInfomation onConsentInfoUpdateSuccess");
                        // The consent information state was updated.
                        // You are now ready to check if a form is available.
                        loadForm();
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        if (formError != null) {
                            Logger.logError("updateConsentInfomation onConsentInfoUpdateFailure errorCode: " + formError.getErrorCode() + " ,message: " + formError.getMessage());
                        }
                    }
                });

        // Runs right after the request is issued and before its listeners fire, so it logs the
        // permission already stored, not the result of this update.
        Logger.logInfo("requestConsentInfoUpdate before canRequestAds: " + mConsentInformation.canRequestAds());

    }
}
