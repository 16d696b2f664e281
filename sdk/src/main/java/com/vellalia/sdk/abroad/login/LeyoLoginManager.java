/*
 * Dispatches a login request by type to guest, Facebook or Google sign-in and routes third-party
 * successes into the game server login. Guest login goes straight to the server with the device
 * id. Facebook reuses an existing unexpired token or opens the Facebook flow, while Google always
 * opens the sign-in intent. The activity and caller callback are kept in fields so the shared
 * third-party callback can finish the server login later.
 */
package com.vellalia.sdk.abroad.login;

import android.app.Activity;

import com.vellalia.sdk.abroad.core.LeyoGameCore;
import com.vellalia.sdk.abroad.util.Logger;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.abroad.login.callback.LeyoThirdPartyLoginCallback;

public class LeyoLoginManager {

    public static LeyoLoginManager instance;

    public static LeyoLoginManager getInstance() {
        if (instance == null) {
            synchronized (LeyoLoginManager.class) {
                instance = new LeyoLoginManager();
            }
        }
        return instance;
    }

    private LeyoLoginCallback callback;
    private Activity activity;

    /**
     * Shared by the Facebook and Google flows; it reads the activity and callback fields only when
     * a result arrives, so a later login call changes where a pending result goes.
     */
    private final LeyoThirdPartyLoginCallback thirdPartyCallback = new LeyoThirdPartyLoginCallback() {
        @Override
        public void onLoginFailed(String msg) {
            Logger.logError("LeyoLogin onLoginFailed: " + msg);
            if (callback != null) {
                callback.onLoginFailed(-1, msg);
            }
        }

        @Override
        public void onLoginSuccess(String userId) {
            Logger.logInfo("LeyoLogin onLoginSuccess userId: " + userId);
            // The third-party user id becomes the uid sent to the game server, and the caller's
            // callback receives that server result.
            LeyoGameServerLogin.getInstance().login(activity, userId, callback);
        }
    };

    public void login(int type, LeyoLoginCallback callback) {
        if (!LeyoGameCore.getInstance().isInitialized()) {
            Logger.logError("sdk not initialized");
            if (callback != null) {
                callback.onLoginFailed(-1, "sdk not initialized");
            }
            return;
        }
        // The activity comes from the core SDK, not from the caller.
        activity = LeyoGameCore.getInstance().getActivity();
        this.callback = callback;
        switch (type) {
            case LeyoLoginType.Tourist:
                LeyoGameServerLogin.getInstance().login(activity, LeyoGameCore.getInstance().getDeviceId(), callback);
                break;
            case LeyoLoginType.Facebook:
                if (FacebookLoginManager.getInstance().isLoggedIn()) {
                    LeyoGameServerLogin.getInstance().login(activity, FacebookLoginManager.getInstance().getUserId(), callback);
                } else {
                    FacebookLoginManager.getInstance().login(activity, thirdPartyCallback);
                }
                break;
            case LeyoLoginType.Google:
                GoogleLoginManager.getInstance().signIn(activity, thirdPartyCallback);
                break;
            // Unknown types, including combined flag values such as 3, do nothing and never invoke
            // the callback.
            default:
                break;
        }
    }

}
