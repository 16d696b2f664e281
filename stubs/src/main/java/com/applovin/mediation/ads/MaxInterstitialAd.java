package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

/**
 * Stand-in for AppLovin MAX's MaxInterstitialAd (ads are not rebuilt). It loads and shows as
 * described in FullscreenAd; an interstitial stays on screen for 3 s, then the listener gets
 * onAdHidden. click() reports a click while it is on screen.
 */
public class MaxInterstitialAd extends FullscreenAd {
    /** How long an interstitial stays on screen. */
    static final long DURATION_MILLIS = 3000;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL, DURATION_MILLIS, activity);
    }

    public void setListener(MaxAdListener listener) {
        setAdListener(listener);
    }
}
