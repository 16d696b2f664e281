package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's MaxAd (ads are not rebuilt). One served ad: its ad unit, its format,
 * the network that served it and the revenue (USD) of its impression.
 */
public interface MaxAd {

    String getAdUnitId();

    MaxAdFormat getFormat();

    String getNetworkName();

    double getRevenue();
}
