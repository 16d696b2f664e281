package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the AppsFlyer SDK, whose served build cannot run under Robolectric. init keeps the
 * dev key and the conversion listener; start answers its listener; logEvent writes the event and
 * its values to the log (tag "AppsFlyer") and answers its listener; the AppsFlyer id is made once
 * per install and kept in SharedPreferences. Nothing is sent anywhere.
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static AppsFlyerLib instance;

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private boolean started;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        if (!TextUtils.isEmpty(devKey)) {
            this.devKey = devKey;
        }
        if (TextUtils.isEmpty(this.devKey)) {
            if (listener != null) {
                listener.onError(41, "No dev key");
            }
            return;
        }
        started = true;
        Log.i(TAG, "start devKey: " + this.devKey + " uid: " + getAppsFlyerUID(context));
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
                         AppsFlyerRequestListener listener) {
        if (context == null || TextUtils.isEmpty(eventName)) {
            if (listener != null) {
                listener.onError(10, "context or event name is missing");
            }
            return;
        }
        Log.i(TAG, "logEvent " + eventName + " " + eventValues + (started ? "" : " (before start)"));
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String uid = sp.getString("AF_INSTALLATION", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            sp.edit().putString("AF_INSTALLATION", uid).commit();
        }
        return uid;
    }

    public void setDebugLog(boolean debugLog) {
        Log.i(TAG, "setDebugLog " + debugLog);
    }
}
