package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

/**
 * Stand-in for Facebook's CallbackManager (sign-in is not rebuilt). onActivityResult turns the
 * login screen's answer into the registered callback's onSuccess (RESULT_OK with the user id in
 * the extra {@link LoginManager#EXTRA_USER_ID}; that token becomes the current one), onCancel
 * (RESULT_CANCELED) or onError (anything else).
 */
public class CallbackManager {
    private FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null) {
            return false;
        }
        String userId = data == null ? null : data.getStringExtra(LoginManager.EXTRA_USER_ID);
        if (resultCode == Activity.RESULT_OK && userId != null) {
            AccessToken token = new AccessToken(userId, System.currentTimeMillis() + 60L * 24 * 3600 * 1000);
            AccessToken.setCurrentAccessToken(token);
            loginCallback.onSuccess(new LoginResult(token));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else {
            loginCallback.onError(new FacebookException("login failed, result code " + resultCode));
        }
        return true;
    }
}
