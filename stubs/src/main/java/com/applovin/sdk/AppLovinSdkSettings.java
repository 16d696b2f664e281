package com.applovin.sdk;

/**
 * Stand-in for AppLovin MAX's AppLovinSdkSettings (ads are not rebuilt): the verbose logging switch.
 */
public class AppLovinSdkSettings {
    private boolean verboseLogging;

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }
}
