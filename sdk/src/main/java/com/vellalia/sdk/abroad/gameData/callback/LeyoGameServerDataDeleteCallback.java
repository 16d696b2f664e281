/*
 * Reports whether deleting game server data succeeded, or fails with a message.
 */
package com.vellalia.sdk.abroad.gameData.callback;

public interface LeyoGameServerDataDeleteCallback {

    void onSuccess();

    void onFailed(String message);
}
