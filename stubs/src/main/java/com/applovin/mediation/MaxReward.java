package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's MaxReward (ads are not rebuilt). What a rewarded ad grants once it
 * has been watched.
 */
public interface MaxReward {
}
