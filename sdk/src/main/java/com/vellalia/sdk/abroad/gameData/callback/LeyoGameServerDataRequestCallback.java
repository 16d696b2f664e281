/*
 * Delivers requested game data as a string with its request bean, or a failure message.
 */
package com.vellalia.sdk.abroad.gameData.callback;

import com.vellalia.sdk.abroad.gameData.bean.LeyoRequestDataBean;

public interface LeyoGameServerDataRequestCallback {

    void onSuccess(String gameData, LeyoRequestDataBean requestDataBean);

    void onFailed(String message);
}
