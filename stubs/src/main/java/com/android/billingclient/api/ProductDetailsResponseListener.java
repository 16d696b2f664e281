package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's ProductDetailsResponseListener (billing is not rebuilt).
 */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
