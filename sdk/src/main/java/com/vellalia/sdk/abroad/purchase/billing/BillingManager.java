/*
 * Wraps the Google Play Billing client for one-time products. init must run first: it keeps the
 * activity, builds the client with onPurchasesUpdated as its listener and connects. launchPurchase
 * looks the product up through queryProductDetails, stores its callback in mPurchaseCallback and
 * starts the billing flow. The store's answer arrives later in onPurchasesUpdated, which sends it
 * to the callback stored most recently.
 */
package com.vellalia.sdk.abroad.purchase.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayProductListCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseInitCallback;
import com.vellalia.sdk.abroad.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google Play 结算: connects the billing client, lists one-time products and runs a purchase's
 * billing flow, whose answer goes to the callback of that purchase.
 */
public class BillingManager {

    private static BillingManager instance;

    /**
     * Activity from init; launchBillingFlow shows the purchase screen on it.
     */
    private Activity mActivity;
    /**
     * Null until init runs, so queryProductDetails and launchPurchase must not be called before
     * init.
     */
    private BillingClient mBillingClient;
    /**
     * Callback of the latest launchPurchase that reached the launch step; it is never cleared, so
     * later purchase updates also go to it.
     */
    private LeyoGooglePayPurchaseCallback mPurchaseCallback;

    /**
     * Made on the first call and then reused.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            synchronized (BillingManager.class) {
                instance = new BillingManager();
            }
        }
        return instance;
    }

    public void init(Activity activity, final LeyoPurchaseInitCallback callback) {
        mActivity = activity;
        // Each call to init builds a new client and replaces the old one, with pending purchases
        // enabled.
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(this::onPurchasesUpdated)
                .enablePendingPurchases()
                .build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Only OK counts as ready; any other code goes to onFailed as "code: <n> ,msg:
                // <debug text>".
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    callback.onSuccess();
                } else {
                    callback.onFailed("code: " + result.getResponseCode() + " ,msg: " + result.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection is only logged.
                Logger.logError("BillingManager onBillingServiceDisconnected");
            }
        });
    }

    /**
     * 查询一次性商品. Ids the store doesn't list are left out.
     */
    public void queryProductDetails(List<String> productIds, final LeyoGooglePayProductListCallback callback) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        // Every id is queried as an in-app, one-time product.
        for (String productId : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        // On OK the list is handed over as returned, even when it is empty.
        mBillingClient.queryProductDetailsAsync(params, (result, productDetailsList) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                callback.onSuccess(productDetailsList);
            } else {
                callback.onFailed("code: " + result.getResponseCode() + " ,msg: " + result.getDebugMessage());
            }
        });
    }

    /**
     * 拉起支付: the user id goes as obfuscated account id and the server's order id as obfuscated
     * profile id, which the purchase carries back.
     */
    public void launchPurchase(final String productId, double price, final String orderId, final String userId,
                               final LeyoGooglePayPurchaseCallback callback) {
        // price is only logged here; the charge comes from the store's product details.
        Logger.logInfo("BillingManager launchPurchase " + productId + " price: " + price + " orderId: " + orderId);
        queryProductDetails(Collections.singletonList(productId), new LeyoGooglePayProductListCallback() {
            @Override
            public void onSuccess(List<ProductDetails> productDetailsList) {
                // An id the store does not list gives an empty list on OK, which is reported as
                // ITEM_UNAVAILABLE.
                if (productDetailsList.isEmpty()) {
                    callback.onFailed(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "product not found: " + productId);
                    return;
                }
                // Only the first details entry is used, which is the single product asked for.
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams
                                .newBuilder().setProductDetails(productDetailsList.get(0)).build()))
                        .setObfuscatedAccountId(userId)
                        .setObfuscatedProfileId(orderId)
                        .build();
                // Stored before launching so that onPurchasesUpdated, which the client calls
                // later, reaches this purchase's callback.
                mPurchaseCallback = callback;
                BillingResult result = mBillingClient.launchBillingFlow(mActivity, params);
                // A launch that fails at once is reported straight to this purchase's callback.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    callback.onFailed(result.getResponseCode(), result.getDebugMessage());
                }
            }

            @Override
            public void onFailed(String errMsg) {
                // Query failures carry no billing code of their own, so they are reported as
                // ERROR.
                callback.onFailed(BillingClient.BillingResponseCode.ERROR, errMsg);
            }
        });
    }

    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int code = result.getResponseCode();
        Logger.logInfo("BillingManager onPurchasesUpdated code: " + code + " ,msg: " + result.getDebugMessage());
        // Updates that arrive before any launchPurchase are only logged.
        if (mPurchaseCallback == null) {
            return;
        }
        // OK with a list calls onSuccess once per purchase. OK with a null list falls to the last
        // branch and is reported as a failure with code OK.
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                mPurchaseCallback.onSuccess(purchase);
            }
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            mPurchaseCallback.onCancel();
        } else {
            mPurchaseCallback.onFailed(code, result.getDebugMessage());
        }
    }
}
