/*
 * Callback contract that reports AppsFlyer initialisation success, or failure with a code and
 * message.
 */
package com.vellalia.sdk.abroad.appsflyer.callback;

public interface LeyoAppsFlyerInitCallback {

    void onSuccess();

    void onError(int errorCode, String errorMessage);
}
