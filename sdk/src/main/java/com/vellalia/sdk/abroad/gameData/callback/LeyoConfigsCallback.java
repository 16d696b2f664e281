package com.vellalia.sdk.abroad.gameData.callback;

public interface LeyoConfigsCallback {

    void onSuccess(String openid, String configs);

    void onFailed(String message);
}
