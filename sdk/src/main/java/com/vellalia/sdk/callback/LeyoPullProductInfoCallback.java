/*
 * Receives the result of a product-info pull as status, message and JSON text.
 */
package com.vellalia.sdk.callback;

public interface LeyoPullProductInfoCallback {
    // 拉取商品信息结果
    void onPullProductInfoResult(String status, String msg, String json);
}
