package com.vellalia.sdk.abroad.login.callback;

/**
 * Success carries only a token string; failure carries only a message.
 */
public interface LeyoThirdPartyLoginCallback {

    void onLoginSuccess(String token);

    void onLoginFailed(String errMsg);

}
