package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for AppLovin MAX's AppLovinSdk (ads are not rebuilt). One instance per process keeps
 * the settings and the mediation provider; initializeSdk marks the SDK initialized and answers its
 * listener on the main looper. Nothing is sent anywhere.
 */
public class AppLovinSdk {
    private static final String TAG = "AppLovinSdk";
    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile String mediationProvider;
    private volatile boolean initialized;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration config);
    }

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    /**
     * Initializing again is harmless: the listener is answered each time.
     */
    public void initializeSdk(final SdkInitializationListener listener) {
        initialized = true;
        if (settings.isVerboseLoggingEnabled()) {
            Log.i(TAG, "initializeSdk mediationProvider: " + mediationProvider);
        }
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSdkInitialized(configuration);
                }
            });
        }
    }
}
