package com.google.android.ump;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Google UMP's consent form (see UserMessagingPlatform): showing it gathers the
 * user's consent, then it is dismissed.
 */
public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        Log.i("UserMessagingPlatform", "consent form shown");
        ConsentInformation information = UserMessagingPlatform.getConsentInformation(activity);
        information.setStatus(ConsentInformation.ConsentStatus.OBTAINED);
        information.post(() -> listener.onConsentFormDismissed(null));
    }
}
