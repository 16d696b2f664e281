/*
 * Receives the Play review flow's completion or its request error message.
 */
package com.vellalia.sdk.abroad.rating.callback;

public interface LeyoGooglePlayReviewListener {
    void OnCompleteListener();
    void OnErrorListener(String errMsg);
}
