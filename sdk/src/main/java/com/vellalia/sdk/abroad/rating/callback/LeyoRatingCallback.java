/*
 * Receives the chosen star value, or 0 on the Play review path.
 */
package com.vellalia.sdk.abroad.rating.callback;

public interface LeyoRatingCallback {
    void onRatingResult(float num);
}
