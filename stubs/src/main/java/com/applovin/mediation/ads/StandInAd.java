package com.applovin.mediation.ads;

import android.content.Context;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;

/**
 * Part of the stand-in for AppLovin MAX (ads are not rebuilt): the MaxAd the stand-in serves. It
 * comes from the network "AppLovin" and earns a fixed revenue (USD) per impression, by format:
 * rewarded 0.0125, interstitial 0.006, banner 0.0003.
 */
final class StandInAd implements MaxAd {
    static final String NETWORK_NAME = "AppLovin";
    static final double REWARDED_REVENUE = 0.0125;
    static final double INTERSTITIAL_REVENUE = 0.006;
    static final double BANNER_REVENUE = 0.0003;

    private static final String TAG = "AppLovinSdk";

    private final String adUnitId;
    private final MaxAdFormat format;

    StandInAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    public double getRevenue() {
        if (format == MaxAdFormat.REWARDED) {
            return REWARDED_REVENUE;
        }
        if (format == MaxAdFormat.INTERSTITIAL) {
            return INTERSTITIAL_REVENUE;
        }
        return BANNER_REVENUE;
    }

    @Override
    public String toString() {
        return "MaxAd{adUnitId=" + adUnitId + ", format=" + format.getLabel() + ", network="
                + NETWORK_NAME + ", revenue=" + getRevenue() + "}";
    }

    /**
     * Writes an ad event to the log when the SDK's verbose logging is on.
     */
    static void log(Context context, String message) {
        if (AppLovinSdk.getInstance(context).getSettings().isVerboseLoggingEnabled()) {
            Log.v(TAG, message);
        }
    }
}
