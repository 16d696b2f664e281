/*
 * Receives either a public key plus configs string, or a failure message.
 */
package com.vellalia.sdk.abroad.gameData.callback;

public interface LeyoConfigsCallback {

    void onSuccess(String publicKey, String configs);

    void onFailed(String message);
}
