package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

/**
 * Part of the stand-in for AppLovin MAX (ads are not rebuilt): what MaxRewardedAd and
 * MaxInterstitialAd share. loadAd readies an ad for any ad unit. showAd with nothing ready answers
 * onAdDisplayFailed; otherwise the ad shows: onAdDisplayed and the revenue listener's
 * onAdRevenuePaid, then, after the format's duration on screen, finished and onAdHidden. Listeners
 * are answered on the main looper.
 */
abstract class FullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final long durationMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());

    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private StandInAd readyAd;
    private StandInAd showingAd;

    FullscreenAd(String adUnitId, MaxAdFormat format, long durationMillis) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.durationMillis = durationMillis;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        handler.post(() -> {
            if (readyAd == null) {
                readyAd = new StandInAd(adUnitId, format);
            }
            listener.onAdLoaded(readyAd);
        });
    }

    public boolean isReady() {
        return readyAd != null;
    }

    public void showAd() {
        StandInAd ad = readyAd;
        if (ad == null || showingAd != null) {
            handler.post(() -> listener.onAdDisplayFailed(new StandInAd(adUnitId, format),
                    StandInAd.error(-24, "Attempting to show ad before it is ready")));
            return;
        }
        readyAd = null;
        showingAd = ad;
        handler.post(() -> {
            listener.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        });
        handler.postDelayed(() -> {
            showingAd = null;
            finished(ad);
            listener.onAdHidden(ad);
        }, durationMillis);
    }

    /**
     * The stand-in's own hook for tests, not MAX's: a click on the ad now on screen.
     */
    public void click() {
        StandInAd ad = showingAd;
        if (ad != null) {
            handler.post(() -> listener.onAdClicked(ad));
        }
    }

    void finished(MaxAd ad) {
    }
}
