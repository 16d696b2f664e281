package com.vellalia.sdk.abroad.login.callback;

/**
 * Success carries only the platform's user id; failure carries only a message.
 */
public interface LeyoThirdPartyLoginCallback {

    void onLoginSuccess(String userId);

    void onLoginFailed(String errMsg);

}
