package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's MaxAdRevenueListener (ads are not rebuilt). Answered once per
 * impression, right after onAdDisplayed, with the ad whose revenue was earned.
 */
public interface MaxAdRevenueListener {

    void onAdRevenuePaid(MaxAd ad);
}
