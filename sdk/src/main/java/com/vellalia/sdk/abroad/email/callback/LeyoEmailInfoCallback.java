/*
 * Receives the outcome of an asynchronous operation: result text on success, or error text on
 * failure.
 */
package com.vellalia.sdk.abroad.email.callback;

public interface LeyoEmailInfoCallback {
    void onSuccess(String result);
    void onFailed(String error);
}
