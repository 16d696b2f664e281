/*
 * Purchase result: onSuccess once per purchase, a billing code on failure, or a user cancel.
 */
package com.vellalia.sdk.abroad.purchase.callback;

import com.android.billingclient.api.Purchase;

public interface LeyoGooglePayPurchaseCallback {

    void onSuccess(Purchase purchase);

    void onFailed(int errCode, String errMsg);

    void onCancel();
}
