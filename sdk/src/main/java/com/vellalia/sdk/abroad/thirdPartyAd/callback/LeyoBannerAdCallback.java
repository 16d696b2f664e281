/*
 * Banner events from LeyoMax; load and display errors carry the MAX code as text, and display
 * carries the ad's revenue.
 */
package com.vellalia.sdk.abroad.thirdPartyAd.callback;

public interface LeyoBannerAdCallback {

    void onBannerAdLoaded();

    void onBannerAdLoadFailed(String code, String message);

    void onBannerAdDisplayed(double revenue);

    void onBannerAdDisplayFailed(String code, String message);

    void onBannerAdHidden();

    void onBannerAdClicked();
}
