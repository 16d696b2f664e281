package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's MaxAdListener (ads are not rebuilt). The events of one ad: loaded or
 * not, shown or not, clicked and hidden. The stand-in answers every method on the main looper.
 */
public interface MaxAdListener {

    void onAdLoaded(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);

    void onAdClicked(MaxAd ad);

    void onAdDisplayFailed(MaxAd ad, MaxError error);
}
