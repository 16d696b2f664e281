package com.applovin.sdk;

/**
 * Stand-in for AppLovin MAX's AppLovinSdkSettings (ads are not rebuilt). Holds the verbose logging
 * switch; with it on, the stand-in writes its initialization and ad events to the log (tag
 * "AppLovinSdk").
 */
public class AppLovinSdkSettings {
    private volatile boolean verboseLogging;

    AppLovinSdkSettings() {
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    public boolean isVerboseLoggingEnabled() {
        return verboseLogging;
    }
}
