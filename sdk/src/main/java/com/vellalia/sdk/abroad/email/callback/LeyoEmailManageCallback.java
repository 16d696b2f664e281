/*
 * Receives the outcome of an asynchronous operation that returns no data: onSuccess alone, or
 * onFailed with error text.
 */
package com.vellalia.sdk.abroad.email.callback;

public interface LeyoEmailManageCallback {
    void onSuccess();
    void onFailed(String error);
}
