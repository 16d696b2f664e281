package com.applovin.sdk;

/**
 * Stand-in for AppLovin MAX's AppLovinSdkConfiguration (ads are not rebuilt). The stand-in has no
 * server configuration, so this is only the object handed to the initialization listener.
 */
public class AppLovinSdkConfiguration {

    AppLovinSdkConfiguration() {
    }
}
