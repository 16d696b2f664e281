/*
 * Delivers the upload result bean on success, or a failure message otherwise.
 */
package com.vellalia.sdk.abroad.gameData.callback;

import com.vellalia.sdk.abroad.gameData.bean.LeyoUploadDataBean;

public interface LeyoGameServerDataUploadCallback {

    void onSuccess(LeyoUploadDataBean uploadDataBean);

    void onFailed(String message);
}
