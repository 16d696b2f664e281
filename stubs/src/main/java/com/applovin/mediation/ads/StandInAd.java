package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;

/**
 * Part of the stand-in for AppLovin MAX (ads are not rebuilt): the ad it serves, from the network
 * "AppLovin", with a fixed revenue (USD) per impression by format: rewarded 0.0125, interstitial
 * 0.006, banner 0.0003.
 */
final class StandInAd implements MaxAd {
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
        return "AppLovin";
    }

    @Override
    public double getRevenue() {
        return format == MaxAdFormat.REWARDED ? 0.0125 : format == MaxAdFormat.INTERSTITIAL ? 0.006 : 0.0003;
    }

    static MaxError error(int code, String message) {
        return new MaxError() {
            @Override
            public int getCode() {
                return code;
            }

            @Override
            public String getMessage() {
                return message;
            }
        };
    }
}
