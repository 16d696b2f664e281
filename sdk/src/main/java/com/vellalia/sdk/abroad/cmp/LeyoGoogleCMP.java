/*
 * Gathers consent through Google's User Messaging Platform and tells the caller when gathering is
 * finished. gatherConsent stores the activity and callback, resets a once-only flag, builds
 * request parameters from a LeyoConsentParam and requests a consent update. In test mode those
 * parameters use EEA debug geography and the test ids. On success, loadForm shows the form if one
 * is required. handleCallback notifies the caller from the immediate canRequestAds check, from a
 * dismissed form that leaves ads allowed, or from a failed update. The fields hold only the latest
 * call's activity and callback.
 */
package com.vellalia.sdk.abroad.cmp;

import android.app.Activity;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.vellalia.sdk.abroad.cmp.callback.LeyoConsentGatheringCallback;
import com.vellalia.sdk.abroad.util.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class LeyoGoogleCMP {

    private static LeyoGoogleCMP instance;

    private Activity mActivity;

    private ConsentInformation mConsentInformation;

    //是否处理过回调
    private final AtomicBoolean isHandleCallback = new AtomicBoolean(false);

    private LeyoConsentGatheringCallback mLeyoConsentGatheringCallback;

    public static LeyoGoogleCMP getInstance() {
        if (instance == null) {
            synchronized (LeyoGoogleCMP.class) {
                instance = new LeyoGoogleCMP();
            }
        }
        return instance;
    }

    /**
     * getAndSet lets only the first call after a gatherConsent reset through, and later calls
     * return at once. Success and failure both end in onConsentGatheringComplete, which carries no
     * outcome.
     */
    private void handleCallback(boolean success) {
        if (isHandleCallback.getAndSet(true)) {
            return;
        }

        if (mLeyoConsentGatheringCallback != null) {
            mLeyoConsentGatheringCallback.onConsentGatheringComplete();
        }
    }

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

                        // If the form leaves ads disallowed, no callback fires from here.
                        if (mConsentInformation.canRequestAds()) {
                            handleCallback(true);
                        }
                    }
                }
        );
    }

    /**
     * 更新Google CMP信息
     */
    public void gatherConsent(final Activity activity, LeyoConsentParam param, LeyoConsentGatheringCallback consentGatheringCallback) {
        this.mActivity = activity;
        this.mLeyoConsentGatheringCallback = consentGatheringCallback;
        // Reset before the request so that this call's callback can fire once, even if an earlier
        // call already fired.
        isHandleCallback.set(false);

        ConsentRequestParameters.Builder paramsBuilder = new ConsentRequestParameters
                .Builder();

        // param must be non-null. Its test flag picks either the under-age tag or the debug
        // settings, never both.
        if (!param.isTestDevice) {
            // Set tag for under age of consent. Here false means users are not under age of
            // consent.
            paramsBuilder.setTagForUnderAgeOfConsent(false);
        } else {
            // 测试模式
            ConsentDebugSettings.Builder debugSettingsBuilder = new ConsentDebugSettings.Builder(mActivity);
            debugSettingsBuilder.setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA);
            // Each id is added in turn, and an empty array adds none.
            for (String id : param.testDeviceHashedId) {
                debugSettingsBuilder.addTestDeviceHashedId(id);
            }

            ConsentDebugSettings debugSettings = debugSettingsBuilder.build();
            paramsBuilder.setConsentDebugSettings(debugSettings);
        }

        ConsentRequestParameters params = paramsBuilder.build();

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

                        handleCallback(false);
                    }
                });

        // Checks stored consent at once. When ads are already allowed, the caller is told before
        // the update finishes, and the flag then silences later calls.
        if (mConsentInformation.canRequestAds()) {
            handleCallback(true);
        }
    }

    /**
     * Works from the given activity alone and does not use fields set by gatherConsent, so it may
     * run before any gathering.
     */
    public void resetConsent(Activity activity) {
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.reset();
    }
}
