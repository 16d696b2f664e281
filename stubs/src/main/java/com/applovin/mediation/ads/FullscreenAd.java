package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

/**
 * Part of the stand-in for AppLovin MAX (ads are not rebuilt): what MaxRewardedAd and
 * MaxInterstitialAd share. loadAd readies an ad for any ad unit and answers onAdLoaded; while one
 * is ready, loading again answers with the same ad. showAd with nothing ready (or while an ad is
 * still on screen) answers onAdDisplayFailed; otherwise the ready ad is used up at once (isReady
 * turns false), then it answers onAdDisplayed and the revenue listener's onAdRevenuePaid, keeps
 * the ad "on screen" for the format's duration, calls onAdFinished and answers onAdHidden. Every
 * listener is answered on the main looper, and the listener set at that moment is the one asked.
 */
abstract class FullscreenAd {
    /** MAX's codes for showing while an ad is already showing, and for showing with none ready. */
    static final int FULLSCREEN_AD_ALREADY_SHOWING = -23;
    static final int FULLSCREEN_AD_NOT_READY = -24;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final long durationMillis;
    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile MaxAdListener listener;
    private volatile MaxAdRevenueListener revenueListener;
    private StandInAd readyAd;
    private StandInAd showingAd;

    FullscreenAd(String adUnitId, MaxAdFormat format, long durationMillis, Activity activity) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.durationMillis = durationMillis;
        this.activity = activity;
    }

    void setAdListener(MaxAdListener listener) {
        this.listener = listener;
    }

    MaxAdListener getAdListener() {
        return listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                StandInAd ad;
                synchronized (FullscreenAd.this) {
                    if (readyAd == null) {
                        readyAd = new StandInAd(adUnitId, format);
                    }
                    ad = readyAd;
                }
                StandInAd.log(activity, "onAdLoaded " + ad);
                MaxAdListener l = listener;
                if (l != null) {
                    l.onAdLoaded(ad);
                }
            }
        });
    }

    public synchronized boolean isReady() {
        return readyAd != null;
    }

    public void showAd() {
        final StandInAd ad;
        synchronized (this) {
            if (showingAd != null || readyAd == null) {
                final MaxError error = showingAd != null
                        ? error(FULLSCREEN_AD_ALREADY_SHOWING, "Another fullscreen ad is already showing")
                        : error(FULLSCREEN_AD_NOT_READY, "Attempting to show ad before it is ready");
                final StandInAd failed = new StandInAd(adUnitId, format);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        StandInAd.log(activity, "onAdDisplayFailed " + failed + " code " + error.getCode());
                        MaxAdListener l = listener;
                        if (l != null) {
                            l.onAdDisplayFailed(failed, error);
                        }
                    }
                });
                return;
            }
            ad = readyAd;
            readyAd = null;
            showingAd = ad;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                StandInAd.log(activity, "onAdDisplayed " + ad);
                MaxAdListener l = listener;
                if (l != null) {
                    l.onAdDisplayed(ad);
                }
                MaxAdRevenueListener r = revenueListener;
                if (r != null) {
                    r.onAdRevenuePaid(ad);
                }
            }
        });
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onAdFinished(ad);
                synchronized (FullscreenAd.this) {
                    showingAd = null;
                }
                StandInAd.log(activity, "onAdHidden " + ad);
                MaxAdListener l = listener;
                if (l != null) {
                    l.onAdHidden(ad);
                }
            }
        }, durationMillis);
    }

    /**
     * The stand-in's own hook for tests (not part of MAX): a click on the ad now on screen. Answers
     * onAdClicked and returns true while an ad is showing; returns false otherwise.
     */
    public boolean click() {
        final StandInAd ad;
        synchronized (this) {
            ad = showingAd;
        }
        if (ad == null) {
            return false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                StandInAd.log(activity, "onAdClicked " + ad);
                MaxAdListener l = listener;
                if (l != null) {
                    l.onAdClicked(ad);
                }
            }
        });
        return true;
    }

    /**
     * Called on the main looper when the ad has been on screen for its whole duration, just
     * before onAdHidden.
     */
    void onAdFinished(MaxAd ad) {
    }

    static MaxError error(final int code, final String message) {
        return new MaxError() {
            @Override
            public int getCode() {
                return code;
            }

            @Override
            public String getMessage() {
                return message;
            }

            @Override
            public String toString() {
                return "MaxError{code=" + code + ", message=" + message + "}";
            }
        };
    }

    Activity getActivity() {
        return activity;
    }
}
