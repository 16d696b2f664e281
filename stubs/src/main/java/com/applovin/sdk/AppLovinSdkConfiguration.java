package com.applovin.sdk;

/**
 * Stand-in for AppLovin MAX's AppLovinSdkConfiguration (ads are not rebuilt): what the
 * initialization listener is handed.
 */
public class AppLovinSdkConfiguration {
}
