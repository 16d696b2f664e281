/*
 * Hands back a LeyoParams object on success, or a failure message.
 */
package com.vellalia.sdk.abroad.gameData.callback;

import com.vellalia.sdk.abroad.gameData.bean.LeyoParams;

public interface LeyoParamsCallback {

    void onSuccess(LeyoParams params);

    void onFailed(String message);
}
