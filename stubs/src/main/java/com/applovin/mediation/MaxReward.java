package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's MaxReward (ads are not rebuilt). What a rewarded ad grants once it
 * has been watched: a label and an amount.
 */
public interface MaxReward {

    String getLabel();

    int getAmount();
}
