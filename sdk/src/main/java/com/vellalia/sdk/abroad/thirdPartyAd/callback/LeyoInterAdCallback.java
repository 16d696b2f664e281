/*
 * Interstitial events from LeyoMax; errors carry the MAX code as text, and display carries the
 * ad's revenue.
 */
package com.vellalia.sdk.abroad.thirdPartyAd.callback;

public interface LeyoInterAdCallback {

    void onInterAdLoaded();

    void onInterAdLoadFailed(String code, String message);

    void onInterAdDisplayed(double revenue);

    void onInterAdDisplayFailed(String code, String message);

    void onInterAdHidden();

    void onInterAdClicked();
}
