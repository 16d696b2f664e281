/*
 * Receives the redeem code switch state as the int isOpen.
 */
package com.vellalia.sdk.abroad.redeemCode.callback;

public interface LeyoRedeemCodeSwitchCallback {

    void onResult(int isOpen);
}
