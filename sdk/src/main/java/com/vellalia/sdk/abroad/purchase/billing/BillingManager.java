package com.vellalia.sdk.abroad.purchase.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayProductListCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseInitCallback;
import com.vellalia.sdk.abroad.util.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google Play Billing for LeyoPurchase: one billing client, connected by init, that lists one-time
 * products and runs the billing flow of a purchase. Billing answers arrive on the main thread.
 * Calls made after the connection was lost connect again first.
 */
public class BillingManager {

    private static volatile BillingManager instance;

    private Activity mActivity;
    private BillingClient mBillingClient;
    // Callback of the billing flow in progress; the purchases listener answers it once.
    private volatile LeyoGooglePayPurchaseCallback mPurchaseCallback;
    // Calls waiting for the connection that is being set up.
    private final List<ConnectionWaiter> mWaiters = new ArrayList<>();
    private boolean mConnecting = false;

    /**
     * Created on first call; later calls return the same object.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the billing client (once) and connects it. The activity is kept for billing flows.
     */
    public void init(Activity activity, LeyoPurchaseInitCallback callback) {
        if (activity == null) {
            Logger2.logError("billing init failed: activity is null");
            if (callback != null) {
                callback.onFailed("billing init failed: activity is null");
            }
            return;
        }
        mActivity = activity;
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(activity.getApplicationContext())
                    .setListener(mPurchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }
        connect(new ConnectionWaiter() {
            @Override
            public void onReady() {
                Logger2.logInfo("billing setup finished");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String message) {
                String reason = "billing setup failed, code: " + code + ", msg: " + message;
                Logger2.logError(reason);
                if (callback != null) {
                    callback.onFailed(reason);
                }
            }
        });
    }

    /**
     * Details of the listed one-time products. Ids the store does not know are left out of the
     * list, so it may be shorter than productIds.
     */
    public void queryProductDetails(List<String> productIds, LeyoGooglePayProductListCallback callback) {
        if (mBillingClient == null) {
            notifyProductListFailed("billing not initialized", callback);
            return;
        }
        if (productIds == null || productIds.isEmpty()) {
            notifyProductListFailed("product id list is empty", callback);
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        connect(new ConnectionWaiter() {
            @Override
            public void onReady() {
                mBillingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        notifyProductListFailed("query product details failed, code: " + billingResult.getResponseCode()
                                + ", msg: " + billingResult.getDebugMessage(), callback);
                        return;
                    }
                    Logger2.logInfo("query product details: " + productDetailsList);
                    if (callback != null) {
                        callback.onSuccess(productDetailsList);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                notifyProductListFailed("billing not connected, code: " + code + ", msg: " + message, callback);
            }
        });
    }

    /**
     * Looks up the product, then starts its billing flow. userId goes in as the obfuscated account
     * id and the server's orderId as the obfuscated profile id, so the purchase carries the order.
     * price is only logged: the store charges its own price.
     */
    public void launchPurchase(String productId, double price, String orderId, String userId,
                               LeyoGooglePayPurchaseCallback callback) {
        Logger2.logInfo("launchPurchase productId: " + productId + " ,price: " + price + " ,orderId: " + orderId);
        if (mBillingClient == null || mActivity == null) {
            notifyPurchaseFailed(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "billing not initialized", callback);
            return;
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()))
                .build();
        connect(new ConnectionWaiter() {
            @Override
            public void onReady() {
                mBillingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        notifyPurchaseFailed(billingResult.getResponseCode(),
                                "query product details failed: " + billingResult.getDebugMessage(), callback);
                        return;
                    }
                    ProductDetails details = null;
                    for (ProductDetails item : productDetailsList) {
                        if (item.getProductId().equals(productId)) {
                            details = item;
                        }
                    }
                    if (details == null) {
                        notifyPurchaseFailed(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
                                "product not found: " + productId, callback);
                        return;
                    }
                    startBillingFlow(details, orderId, userId, callback);
                });
            }

            @Override
            public void onError(int code, String message) {
                notifyPurchaseFailed(code, "billing not connected: " + message, callback);
            }
        });
    }

    private void startBillingFlow(ProductDetails details, String orderId, String userId,
                                  LeyoGooglePayPurchaseCallback callback) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(details)
                        .build()))
                .setObfuscatedAccountId(userId)
                .setObfuscatedProfileId(orderId)
                .build();
        // The listener cannot tell flows apart, so a new flow takes over the callback of one that
        // has not been answered yet.
        if (mPurchaseCallback != null) {
            Logger2.logError("a billing flow was still unanswered; its callback is replaced");
        }
        mPurchaseCallback = callback;
        BillingResult result = mBillingClient.launchBillingFlow(mActivity, flowParams);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            if (mPurchaseCallback == callback) {
                mPurchaseCallback = null;
            }
            notifyPurchaseFailed(result.getResponseCode(), "launch billing flow failed: " + result.getDebugMessage(), callback);
        }
    }

    /**
     * Answers of billing flows: each purchase to onSuccess, a cancel to onCancel, the rest to
     * onFailed. Purchases that come with no flow in progress are only logged.
     */
    private final PurchasesUpdatedListener mPurchasesUpdatedListener = (billingResult, purchases) -> {
        LeyoGooglePayPurchaseCallback callback = mPurchaseCallback;
        mPurchaseCallback = null;
        int code = billingResult.getResponseCode();
        Logger2.logInfo("onPurchasesUpdated code: " + code + " ,msg: " + billingResult.getDebugMessage()
                + " ,purchases: " + purchases);
        if (callback == null) {
            Logger2.logError("purchases updated with no billing flow in progress, code: " + code);
            return;
        }
        if (code == BillingClient.BillingResponseCode.OK) {
            if (purchases == null || purchases.isEmpty()) {
                callback.onFailed(code, "billing flow returned no purchase");
                return;
            }
            for (Purchase purchase : purchases) {
                callback.onSuccess(purchase);
            }
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            callback.onCancel();
        } else {
            callback.onFailed(code, billingResult.getDebugMessage());
        }
    };

    /**
     * Runs waiter once the client is connected, connecting it first if needed. Waiters that come
     * while a connection is being set up share its answer.
     */
    private void connect(ConnectionWaiter waiter) {
        if (mBillingClient.isReady()) {
            waiter.onReady();
            return;
        }
        synchronized (mWaiters) {
            mWaiters.add(waiter);
            if (mConnecting) {
                return;
            }
            mConnecting = true;
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                for (ConnectionWaiter w : takeWaiters()) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        w.onReady();
                    } else {
                        w.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Also comes after a good setup, with no waiters; the next call connects again.
                Logger2.logError("billing service disconnected");
                for (ConnectionWaiter w : takeWaiters()) {
                    w.onError(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "billing service disconnected");
                }
            }
        });
    }

    private List<ConnectionWaiter> takeWaiters() {
        synchronized (mWaiters) {
            List<ConnectionWaiter> waiters = new ArrayList<>(mWaiters);
            mWaiters.clear();
            mConnecting = false;
            return waiters;
        }
    }

    private void notifyProductListFailed(String errMsg, LeyoGooglePayProductListCallback callback) {
        Logger2.logError(errMsg);
        if (callback != null) {
            callback.onFailed(errMsg);
        }
    }

    private void notifyPurchaseFailed(int errCode, String errMsg, LeyoGooglePayPurchaseCallback callback) {
        Logger2.logError("purchase failed, code: " + errCode + ", msg: " + errMsg);
        if (callback != null) {
            callback.onFailed(errCode, errMsg);
        }
    }

    private interface ConnectionWaiter {
        void onReady();

        void onError(int code, String message);
    }
}
