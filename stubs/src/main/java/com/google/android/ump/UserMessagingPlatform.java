package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Google UMP's entry point (UMP is not served; see ConsentInformation): the app's consent
 * information, and the form shown only while one is required.
 */
public class UserMessagingPlatform {
    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation information = getConsentInformation(activity);
        if (information.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            new ConsentForm().show(activity, listener);
        } else {
            information.post(() -> listener.onConsentFormDismissed(null));
        }
    }
}
