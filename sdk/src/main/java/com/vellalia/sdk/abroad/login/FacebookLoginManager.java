/*
 * Wraps the Facebook SDK login flow and reports the outcome through a LeyoThirdPartyLoginCallback.
 * login creates a fresh CallbackManager, registers the result handler, logs out and opens the
 * read-permission dialog. The host activity must forward its onActivityResult here so the stored
 * CallbackManager can deliver that outcome. isLoggedIn and getUserId read the SDK's current access
 * token rather than any state kept in this class.
 */
package com.vellalia.sdk.abroad.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.vellalia.sdk.abroad.login.callback.LeyoThirdPartyLoginCallback;

import java.util.Arrays;

public class FacebookLoginManager {

    public static FacebookLoginManager instance;

    public static FacebookLoginManager getInstance(){
        if (instance == null) {
            synchronized (FacebookLoginManager.class) {
                instance = new FacebookLoginManager();
            }
        }
        return instance;
    }

    private CallbackManager callbackManager;

    public String getUserId() {
        if (isLoggedIn()) {
            return AccessToken.getCurrentAccessToken().getUserId();
        }
        // Returns an empty string rather than null when there is no unexpired token.
        return "";
    }

    public boolean isLoggedIn() {
        AccessToken tempToken = AccessToken.getCurrentAccessToken();
        return tempToken != null && !tempToken.isExpired();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before any login call are dropped, because callbackManager is only
        // created in login.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void login(Activity activity, final LeyoThirdPartyLoginCallback callback) {
        // Each login replaces the field with a new CallbackManager, so onActivityResult forwards
        // only to the latest registration.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Only the Facebook user id is passed on; the access token itself is not
                // forwarded.
                callback.onLoginSuccess(loginResult.getAccessToken().getUserId());
            }

            @Override
            public void onCancel() {
                callback.onLoginFailed("Facebook --->>> 用户取消登录");
            }

            @Override
            public void onError(FacebookException error) {
                callback.onLoginFailed(error.getMessage());
            }
        });
        // Logging out first makes the flow start from a signed-out state instead of reusing a
        // cached token.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }
}
