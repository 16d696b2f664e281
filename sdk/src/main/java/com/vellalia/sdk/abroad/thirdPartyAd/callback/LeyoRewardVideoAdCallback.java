/*
 * Reward video events from LeyoMax: start carries the ad's revenue, completed marks the reward,
 * and closed marks the hidden ad.
 */
package com.vellalia.sdk.abroad.thirdPartyAd.callback;

public interface LeyoRewardVideoAdCallback {

    void onRewardVideoAdLoaded();

    void onRewardVideoAdLoadFailed(String code, String message);

    void onRewardVideoAdStarted(double revenue);

    void onRewardVideoAdClicked();

    void onRewardVideoAdCompleted();

    void onRewardVideoAdClosed();

    void onRewardVideoAdDisplayFailed(String code, String message);
}
