package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

/**
 * Stand-in for AppLovin MAX's MaxInterstitialAd (ads are not rebuilt): an interstitial stays on
 * screen for 3 s, then the listener gets onAdHidden (see FullscreenAd).
 */
public class MaxInterstitialAd extends FullscreenAd {

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL, 3000);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }
}
