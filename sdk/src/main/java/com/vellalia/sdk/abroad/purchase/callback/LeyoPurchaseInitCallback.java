/*
 * Billing setup result: onSuccess when connected, otherwise the code and debug text.
 */
package com.vellalia.sdk.abroad.purchase.callback;

public interface LeyoPurchaseInitCallback {

    void onSuccess();

    void onFailed(String errMsg);
}
