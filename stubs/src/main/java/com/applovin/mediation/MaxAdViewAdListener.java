package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's MaxAdViewAdListener (ads are not rebuilt). Adds the expand and
 * collapse events of a banner; the stand-in's banner never expands, so it never calls them.
 */
public interface MaxAdViewAdListener extends MaxAdListener {

    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
