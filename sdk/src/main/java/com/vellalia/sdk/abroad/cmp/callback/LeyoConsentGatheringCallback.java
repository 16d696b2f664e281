/*
 * Callback with no arguments, fired when consent gathering finishes.
 */
package com.vellalia.sdk.abroad.cmp.callback;

public interface LeyoConsentGatheringCallback {

    void onConsentGatheringComplete();
}
