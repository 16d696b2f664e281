/*
 * Order verification result: product and order ids, or an error message.
 */
package com.vellalia.sdk.abroad.purchase.callback;

public interface LeyoVerifyOrderCallback {

    void onVerifySuccess(String productId, String orderId);

    void onVerifyFailed(String errMsg);
}
