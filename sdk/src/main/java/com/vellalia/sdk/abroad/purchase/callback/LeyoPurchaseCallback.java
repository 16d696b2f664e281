/*
 * Purchase outcome: product and order ids, an error message, or a cancel.
 */
package com.vellalia.sdk.abroad.purchase.callback;

public interface LeyoPurchaseCallback {

    void onPurchaseSuccess(String productId, String orderId);

    void onPurchaseFailed(String errMsg);

    void onPurchaseCancel();
}
