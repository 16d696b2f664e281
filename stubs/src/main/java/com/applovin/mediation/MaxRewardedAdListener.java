package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's MaxRewardedAdListener (ads are not rebuilt). Adds the reward, which
 * the stand-in grants when a rewarded ad has played to its end, just before it is hidden.
 */
public interface MaxRewardedAdListener extends MaxAdListener {

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
