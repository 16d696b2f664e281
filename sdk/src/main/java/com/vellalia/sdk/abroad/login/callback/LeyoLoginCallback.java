/*
 * Reports a login outcome: a LeyoLoginResult on success, or an integer code and a message on
 * failure.
 */
package com.vellalia.sdk.abroad.login.callback;

import com.vellalia.sdk.abroad.login.bean.LeyoLoginResult;

public interface LeyoLoginCallback {

    void onLoginSuccess(LeyoLoginResult loginResult);

    void onLoginFailed(int errCode, String msg);

}
