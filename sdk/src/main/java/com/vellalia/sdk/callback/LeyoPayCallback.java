package com.vellalia.sdk.callback;

/**
 * Receives the payment outcome as strings.
 */
public interface LeyoPayCallback {
    // 说明: 取消状态
    void onCancel(String result);

    /**
     * 说明: 失败状态
     */
    void onFailed(String result, String msg);

    /**
     * 说明: 成功状态
     */
    void onSuccess(String state, String result);
}
