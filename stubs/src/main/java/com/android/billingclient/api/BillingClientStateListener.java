package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's BillingClientStateListener (billing is not rebuilt): told when a
 * connection started by BillingClient.startConnection is set up, or when the service goes away.
 */
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
