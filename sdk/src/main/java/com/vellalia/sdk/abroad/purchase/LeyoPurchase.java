/*
 * Drives a Google Play purchase from start to end. initSDK requires the core SDK to be initialized
 * and the user logged in, retries any stored receipts, and starts billing; its result sets isInit,
 * which every later public call checks first. pay asks the game server for an order id, launches
 * billing with it, saves the receipt locally, has the server verify it, and on success consumes
 * the order, deletes the local copy and tells the caller. Billing failures, cancels and
 * verification failures are reported to the server with a status string. The singleton shares the
 * last price, the last receipt JSON and signature, and an optional create-order listener across
 * calls.
 */
package com.vellalia.sdk.abroad.purchase;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.vellalia.sdk.abroad.core.LeyoGameCore;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.purchase.billing.BillingManager;
import com.vellalia.sdk.abroad.purchase.callback.LeyoCreateOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayProductListCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseInitCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoQueryOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoVerifyOrderCallback;
import com.vellalia.sdk.abroad.util.Logger;

import java.util.List;

public class LeyoPurchase {
    private static LeyoPurchase instance;
    /**
     * Changed only by the billing init callback: false until onSuccess, and set back to false by
     * onFailed.
     */
    private boolean isInit = false;
    private Activity mActivity;
    /**
     * Price from the latest pay call, read later by handlePurchase when billing is launched.
     */
    private double mPrice = 0;
    private LeyoCreateOrderCallback mLeyoCreateOrderCallback;
    /**
     * Receipt JSON and signature from the most recent successful billing purchase; empty strings
     * until then, and set before verification runs, so they hold even if verification later fails.
     */
    private String mOriginalJson = "";
    private String mSignature = "";

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static LeyoPurchase getInstance() {
        if (instance == null) {
            synchronized (LeyoPurchase.class) {
                instance = new LeyoPurchase();
            }
        }
        return instance;
    }

    /**
     * 谷歌支付初始化
     */
    public void initSDK(Activity activity, LeyoPurchaseInitCallback initCallback) {
        // Both precondition failures only log and return, so initCallback is never called in these
        // cases.
        if (!LeyoGameCore.getInstance().isInitialized()) {
            Logger.logError("sdk not initialized");
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLoggedIn()) {
            Logger.logError("user not login");
            return;
        }
        mActivity = activity;
        // Stored receipts from earlier runs are sent for verification before billing init, and
        // this happens whether or not billing init later succeeds.
        ServerOrderManager.getInstance().checkLocalOrders();
        // isInit changes only after the caller's callback returns, so the caller's onSuccess runs
        // while isInit still holds its previous value.
        BillingManager.getInstance().init(activity, new LeyoPurchaseInitCallback() {
            @Override
            public void onFailed(String errMsg) {
                if (initCallback != null) {
                    initCallback.onFailed(errMsg);
                }
                isInit = false;
            }

            @Override
            public void onSuccess() {
                if (initCallback != null) {
                    initCallback.onSuccess();
                }
                isInit = true;
            }
        });
    }

    /**
     * 拉取商品信息
     */
    public void pullProductInfoList(List<String> productList, LeyoGooglePayProductListCallback callback) {
        // Fails through the callback with a fixed message instead of reaching the billing manager.
        if (!isInit) {
            Logger.logError("google sdk not initialized");
            if (callback != null) {
                callback.onFailed("google sdk not initialized");
            }
            return;
        }
        BillingManager.getInstance().queryProductDetails(productList, callback);
    }

    /**
     * 创建订单
     */
    public void pay(String productId, double price, LeyoPurchaseCallback callback) {
        if (!isInit) {
            Logger.logError("google sdk not initialized");
            if (callback != null) {
                callback.onPurchaseFailed("google sdk not initialized");
            }
            return;
        }

        // The price is stored before the server order exists because handlePurchase reads it from
        // the field, not from a parameter.
        mPrice = price;
        ServerOrderManager.getInstance().createOrder(productId, price, new LeyoCreateOrderCallback() {
            @Override
            public void onFailed(String errMsg) {
                if (callback != null) {
                    callback.onPurchaseFailed(errMsg);
                }
            }

            @Override
            public void onSuccess(String orderId) {
                // The optional listener receives the server order id before the billing screen is
                // launched.
                if (mLeyoCreateOrderCallback != null) {
                    mLeyoCreateOrderCallback.onSuccess(orderId);
                }
                handlePurchase(productId, orderId, callback);
            }
        });
    }

    private void handlePurchase(String productId, String orderId, LeyoPurchaseCallback callback) {
        // Billing is launched with the stored price, the server order id and the logged-in user
        // id; the orderId captured here is the one used for the failure and cancel reports.
        BillingManager.getInstance().launchPurchase(productId, mPrice, orderId, LeyoGameServerLogin.getInstance().getUserId(), new LeyoGooglePayPurchaseCallback() {

            @Override
            public void onSuccess(Purchase purchase) {
                // 只支持每次支付一个商品
                String _productId = purchase.getProducts().get(0);
                String _orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                Logger.logInfo("handlePurchase" + " _productId: " + _productId + " ,_orderId: " + _orderId);

                String originalJson = purchase.getOriginalJson();
                mOriginalJson = originalJson;
                String signature = purchase.getSignature();
                mSignature = signature;

                // The receipt is saved before verification so that, if verification does not
                // finish, checkLocalOrders can resend it on the next initSDK.
                ServerOrderManager.getInstance().saveLocalOrder(_productId, _orderId, originalJson, signature);

                ServerOrderManager.getInstance().verifyOrder(_productId, _orderId, originalJson, signature, new LeyoVerifyOrderCallback() {
                    @Override
                    public void onVerifyFailed(String errMsg) {
                        if (callback != null) {
                            callback.onPurchaseFailed(errMsg);
                        }
                        // Verification failure is reported with status "7"; the saved receipt is
                        // left in place for a later retry.
                        ServerOrderManager.getInstance().reportFailedOrder("7", orderId, errMsg);
                    }

                    @Override
                    public void onVerifySuccess(String productId, String orderId) {
                        // Here productId is the one passed to verifyOrder and orderId is the
                        // order_id from the server reply; the order is consumed, then the saved
                        // record matching all four values is removed, and only then is the caller
                        // told. consume does nothing while isInit is false.
                        consume(orderId);
                        ServerOrderManager.getInstance().deleteLocalOrder(productId, orderId, originalJson, signature);
                        if (callback != null) {
                            callback.onPurchaseSuccess(productId, orderId);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                // Only the message reaches the caller; errCode is not passed on.
                if (callback != null) {
                    callback.onPurchaseFailed(errMsg);
                }
                // 上报支付失败订单
                ServerOrderManager.getInstance().reportFailedOrder("4", orderId, errMsg);
            }

            @Override
            public void onCancel() {
                // A cancel is reported with status "5" after the caller's onPurchaseCancel.
                if (callback != null) {
                    callback.onPurchaseCancel();
                }
                // 上报支付取消订单
                ServerOrderManager.getInstance().reportFailedOrder("5", orderId, "user cacel pay!");
            }
        });
    }

    /**
     * 消耗订单
     */
    public void consume(String orderId) {
        // Returns silently with no callback of any kind when billing is not initialized.
        if (!isInit) {
            Logger.logError("google sdk not initialized");
            return;
        }
        ServerOrderManager.getInstance().consumeOrder(orderId);
    }

    /**
     * 查询订单
     */
    public void queryOrder(LeyoQueryOrderCallback callback) {
        // Returns without calling the callback when billing is not initialized.
        if (!isInit) {
            Logger.logError("google sdk not initialized");
            return;
        }

        ServerOrderManager.getInstance().queryOrder(callback);
    }

    /**
     * The listener is kept until replaced; null turns it off, since pay checks for null.
     */
    public void setCreateOrderCallback(LeyoCreateOrderCallback leyoCreateOrderCallback) {
        mLeyoCreateOrderCallback = leyoCreateOrderCallback;
    }

    /**
     * Returns an empty string until a billing purchase has succeeded.
     */
    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

}
