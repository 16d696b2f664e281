/*
 * Redeem code result: content text on success, or a message on failure.
 */
package com.vellalia.sdk.abroad.redeemCode.callback;

public interface LeyoRedeemCodeCallback {

    void onSuccess(String content);

    void onFailed(String msg);
}
