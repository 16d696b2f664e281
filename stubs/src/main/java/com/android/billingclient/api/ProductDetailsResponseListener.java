package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's ProductDetailsResponseListener (billing is not rebuilt): receives the
 * answer of BillingClient.queryProductDetailsAsync, on the main looper. The list holds only the
 * products the store knows; it is empty, never null.
 */
public interface ProductDetailsResponseListener {

    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
