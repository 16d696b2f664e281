/*
 * Serves connection, product queries and billing flows from the bundled product file. Unlike Play
 * Billing, setup always answers OK and onBillingServiceDisconnected is never called.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for Play Billing's BillingClient (billing is not rebuilt): a small store that sells the
 * one-time products listed in play-billing-products.json, priced as a store shows them. A billing
 * flow answers unpaid (the user cancelled) unless a test's own call to {@link #setNextFlowPaid}
 * made the next flow paid; then it answers a Purchase for the flow's product and its obfuscated
 * ids. Every answer comes on the main looper.
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private static boolean nextFlowPaid;

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** The stand-in's own hook for tests: the next billing flow ends paid. */
    public static void setNextFlowPaid(boolean paid) {
        nextFlowPaid = paid;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            ProductDetails details = listed(product.productId);
            if (details != null) {
                found.add(details);
            }
        }
        handler.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetails.getProductId();
        boolean paid = nextFlowPaid;
        nextFlowPaid = false;
        handler.post(() -> {
            if (listed(productId) == null) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "item unavailable"), null);
            } else if (!paid) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "user canceled"), null);
            } else {
                Purchase purchase = purchase(activity.getPackageName(), productId, params.accountId, params.profileId);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                        Collections.singletonList(purchase));
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /** The receipt, signed with the Base64 SHA-256 digest of its JSON. */
    private static Purchase purchase(String packageName, String productId, String accountId, String profileId) {
        try {
            JSONObject json = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", packageName).put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString() + UUID.randomUUID())
                    .put("obfuscatedAccountId", accountId).put("obfuscatedProfileId", profileId).put("quantity", 1);
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.toString().getBytes(StandardCharsets.UTF_8));
            return new Purchase(json.toString(), Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The product as the data file lists it, or null. */
    private static ProductDetails listed(String productId) {
        try (InputStream in = BillingClient.class.getResourceAsStream("/play-billing-products.json")) {
            JSONArray products = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                if (product.getString("productId").equals(productId)) {
                    Currency currency = Currency.getInstance(product.getString("currency"));
                    NumberFormat format = NumberFormat.getCurrencyInstance();
                    format.setCurrency(currency);
                    return new ProductDetails(productId, format.format(new BigDecimal(product.getString("price"))),
                            currency.getCurrencyCode());
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even when no listener was set, where Play Billing's build() throws.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
