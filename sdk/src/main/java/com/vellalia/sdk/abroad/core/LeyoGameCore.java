/*
 * Holds SDK-wide state (activity, app id, device id, user agent, public key and the initialized
 * flag) and runs the start-up sequence. init checks its arguments, hands the salt to
 * RequestSecurity, records the identity values, registers a lifecycle tracker, then posts message
 * 1 to a main-looper handler. That handler reads the user agent and calls loadConfigs, whose
 * callback posts message 0 carrying the result, which sets initialized and calls the stored
 * initCallback. On the valid path the result therefore arrives on the main thread after init has
 * returned, while invalid arguments report false at once. Getters return the defaults until init
 * and config loading have filled them in.
 */
package com.vellalia.sdk.abroad.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vellalia.sdk.abroad.callback.LeyoGameInitCallback;
import com.vellalia.sdk.abroad.manager.ActivityLifecycleTracker;
import com.vellalia.sdk.abroad.config.ConfigManager;
import com.vellalia.sdk.abroad.gameData.callback.LeyoConfigsCallback;
import com.vellalia.sdk.abroad.login.FacebookLoginManager;
import com.vellalia.sdk.abroad.login.GoogleLoginManager;
import com.vellalia.sdk.abroad.network.RequestSecurity;
import com.vellalia.sdk.abroad.util.AndroidIdUtil;
import com.vellalia.sdk.abroad.util.DeviceInfo;
import com.vellalia.sdk.abroad.util.Logger;

public class LeyoGameCore {

    /**
     * Null means no tracker is registered; set by registerLifecycleCallbacks on the UI thread and
     * cleared by onDestroy.
     */
    private ActivityLifecycleTracker lifecycleCallback;
    private Activity activity;
    private String appId = "";
    /**
     * Replaced in init by the version name from DeviceInfo.
     */
    private String sdkVersion = "1.0.0";
    /**
     * Holds the text "null" until message 1 has been handled.
     */
    private String userAgent = "null";
    private String publicKey = "";
    private String deviceId = "";
    /**
     * Stays false until message 0 arrives, and is set back to false when config loading fails.
     */
    private boolean initialized = false;
    private LeyoGameInitCallback initCallback;
    public String getSdkVersion() {
        return sdkVersion;
    }
    public boolean isInitialized() {
        return initialized;
    }

    private static LeyoGameCore instance;

    public static LeyoGameCore getInstance() {
        if (instance == null) {
            synchronized (LeyoGameCore.class) {
                instance = new LeyoGameCore();
            }
        }
        return instance;
    }

    /**
     * Both outcomes post message 0, so the result is handled on the main thread whichever thread
     * runs the callback.
     */
    private void loadConfigs() {

        ConfigManager.getInstance().fetchConfigs(activity, new LeyoConfigsCallback() {
            @Override
            public void onFailed(String name) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = false;
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(String publicKey, String configs) {

                // Stored before the message is posted, so getPublicKey already returns it when
                // initCallback runs.
                LeyoGameCore.this.publicKey = publicKey;
                Message msg = new Message();
                msg.what = 0;
                msg.obj = true;
                handler.sendMessage(msg);
            }
        });
    }

    // what 0: init result (obj is Boolean), what 1: read user agent, then load configs
    private final Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // The Boolean posted by loadConfigs: true from onSuccess, false from onFailed.
                    initialized = (boolean) msg.obj;
                    if(initCallback != null){
                        initCallback.onInitialized((boolean) msg.obj);
                    }
                    break;
                case 1:
                    // Uses the activity stored by init; config loading starts only after the user
                    // agent has been read.
                    userAgent = DeviceInfo.getUserAgent(activity);
                    Logger.logInfo("LeyoGameCore userAgent\n" + userAgent);
                    loadConfigs();
                    break;
            }
        }
    };

    public String getPublicKey() {
        return publicKey;
    }
    public String getDeviceId() {
        return deviceId;
    }

    public String getUserAgent() {
        return userAgent;
    }
    public String getAppId() {
        return appId;
    }

    public void setDebugEnabled(boolean enabled) {
        Logger.setEnabled(enabled);
        RequestSecurity.setDebug(enabled);
    }

    /**
     * Each rejected argument reports false right away and leaves the stored state unchanged; an
     * empty salt is rejected without logging.
     */
    public void init(Activity act, String appId, String salt,LeyoGameInitCallback initCallback) {
        if (act == null) {
            Logger.logError("activity is null");
            if (initCallback != null) {
                initCallback.onInitialized(false);
            }
            return;
        }

        if(TextUtils.isEmpty(appId)){
            Logger.logError("appid is null");
            if (initCallback != null) {
                initCallback.onInitialized(false);
            }
            return;
        }

        if(TextUtils.isEmpty(salt)){
            if (initCallback != null) {
                initCallback.onInitialized(false);
            }
            return;
        }
        RequestSecurity.setSignSalt(salt);
        this.activity = act;
        this.appId = appId;
        this.initCallback = initCallback;
        this.deviceId = AndroidIdUtil.getAndroidId(act);

        sdkVersion = DeviceInfo.getVersionName(this.activity);

        // Has no effect if a tracker is already registered.
        registerLifecycleCallbacks(this.activity);

        // Posted rather than called directly, so user agent and config work runs on the main
        // looper after init returns.
        handler.sendEmptyMessage(1);
    }

    public Activity getActivity() {
        return  activity;
    }


    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityStop() {
    }

    public void setResume() {
        onActivityResume();
    }

    public void setPause() {
        onActivityStop();
    }

    /**
     * Unregisters the lifecycle tracker, so that a later init registers it again.
     */
    public void onDestroy() {
        // lifecycleCallback is cleared even when no activity is stored, which lets
        // registerLifecycleCallbacks register again.
        if (activity != null && lifecycleCallback != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallback);
        }
        lifecycleCallback = null;
    }

    /**
     * Every result is forwarded to both the Facebook and Google login managers.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        GoogleLoginManager.getInstance().onActivityResult(requestCode,resultCode, data);
    }

    public void registerLifecycleCallbacks(final Activity activity) {
        if (activity == null || lifecycleCallback != null) {
            return;
        }

        // runOnUiThread runs the block at once on the UI thread and posts it otherwise, so
        // lifecycleCallback may still be null just after this method returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lifecycleCallback = new ActivityLifecycleTracker();
                Application application = activity.getApplication();
                application.registerActivityLifecycleCallbacks(lifecycleCallback);
            }
        });
    }



}
