/*
 * Talks to the game server payment API and keeps a local list of receipts still awaiting
 * verification. createOrder, verifyOrder, consumeOrder, queryOrder and reportFailedOrder share one
 * pattern: check core init and login, build a JSON body, sign with a fresh random app key, nonce
 * and seconds timestamp, encrypt the body, and POST it. A reply with status 200 must pass
 * verifySign against that request's nonce and is decrypted with the same signature and nonce.
 * saveLocalOrder, deleteLocalOrder and checkLocalOrders keep a JSON array of receipts under one
 * SpCache key so that unfinished verifications are resent. Only createOrder and verifyOrder report
 * failures to a callback; the other requests just log.
 */
package com.vellalia.sdk.abroad.purchase;

import android.app.Activity;
import android.text.TextUtils;

import com.vellalia.sdk.abroad.core.LeyoGameCore;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.network.HttpClient;
import com.vellalia.sdk.abroad.network.RequestSecurity;
import com.vellalia.sdk.abroad.purchase.callback.LeyoCreateOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoQueryOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoVerifyOrderCallback;
import com.vellalia.sdk.abroad.util.Logger;
import com.vellalia.sdk.abroad.util.SpCache;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerOrderManager {

    private static ServerOrderManager instance;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static ServerOrderManager getInstance() {
        if (instance == null) {
            synchronized (ServerOrderManager.class) {
                instance = new ServerOrderManager();
            }
        }
        return instance;
    }

    /**
     * 创建订单
     */
    public void createOrder(String productId, double price, LeyoCreateOrderCallback createOrderCallback) {
        // Unlike consumeOrder and queryOrder, precondition failures here reach the callback with a
        // fixed message.
        if (!LeyoGameCore.getInstance().isInitialized()) {
            Logger.logError("sdk not initialized");
            notifyCreateOrderFailed("sdk not initialized", createOrderCallback);
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLoggedIn()) {
            Logger.logError("user not login");
            notifyCreateOrderFailed("user not login", createOrderCallback);
            return;
        }

        try {
            // The core activity supplies the package name and the HttpClient context; any
            // exception while building the request falls to the outer catch and reaches the
            // callback as a failure.
            Activity activity = LeyoGameCore.getInstance().getActivity();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", LeyoGameServerLogin.getInstance().getUid());
            jsonObject.put("user_id", LeyoGameServerLogin.getInstance().getUserId());
            // The amount is the caller's price as given; the currency is always "USD" and pay_type
            // is always 3.
            jsonObject.put("amount", price);
            jsonObject.put("amount_code", "USD");
            jsonObject.put("product_id", productId);
            jsonObject.put("pay_type", 3);
            jsonObject.put("package", activity.getPackageName());

            // A new 16-character random app key, nonce and timestamp are made for each request;
            // the timestamp is in seconds, so 1234567 ms becomes 1234.
            String appkey = RequestSecurity.randomString(16);

            long timestamp = System.currentTimeMillis() / 1000;
            String nonce = RequestSecurity.newNonce();
            // Declared final because the reply handler needs the same signature, together with the
            // nonce, to decrypt the response.
            final String signature = RequestSecurity.sign(nonce, appkey, timestamp);

            HashMap<String, String> headers = RequestSecurity.buildHeaders("createOrder", signature, nonce, appkey, timestamp);
            // The body is encrypted with this request's signature and nonce, the same pair used to
            // decrypt the reply.
            String body = RequestSecurity.encryptBody(jsonObject.toString(), signature, nonce);

            HttpClient.getInstance(activity).postJson("https://data.gameserver.example/api/v2.payment/createOrder",
                    body, headers, new HttpClient.ResultCallback<String>() {
                        @Override
                        public void onSuccess(String json) {
                            handleResponse(json);
                        }

                        @Override
                        public void onFailure(String errMsg) {
                            Logger.logError("LeyoGameServerPurchase createOrder\n" + errMsg);
                            notifyCreateOrderFailed(errMsg, createOrderCallback);
                        }

                        public void handleResponse(String json) {
                            try {
                                JSONObject object = new JSONObject(json);
                                // Any status other than 200 fails with the server's message; a
                                // missing status or message throws, and the catch below turns that
                                // into a failure with the exception text.
                                if (object.getInt("status") == 200) {
                                    // The reply's signature is checked against this request's
                                    // nonce before anything is decrypted; a mismatch fails with
                                    // "check sign fail".
                                    if (!RequestSecurity.verifySign(object, nonce)) {
                                        notifyCreateOrderFailed("check sign fail", createOrderCallback);
                                        return;
                                    }
                                    String decryptData = RequestSecurity.decryptData(object, signature, nonce);
                                    Logger.logInfo("LeyoGameServerPurchase createOrder decrypt\n" + decryptData);

                                    JSONObject dataObj = new JSONObject(decryptData);
                                    // A missing order_id in the decrypted data throws and is
                                    // reported through the catch as a failure.
                                    String orderId = dataObj.getString("order_id");
                                    if (createOrderCallback != null) {
                                        createOrderCallback.onSuccess(orderId);
                                    }
                                } else {
                                    notifyCreateOrderFailed(object.getString("message"), createOrderCallback);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // JSON parse and decrypt errors in the reply reach the callback as
                                // a failure carrying the exception message.
                                notifyCreateOrderFailed(e.getMessage(), createOrderCallback);
                            }
                        }

                    });

        } catch (Exception e) {
            e.printStackTrace();
            // Catches errors raised before the request is sent, such as JSON building, signing or
            // encryption.
            notifyCreateOrderFailed(e.getMessage(), createOrderCallback);
        }

    }

    /**
     * A null callback is ignored, so callers may pass null.
     */
    private void notifyCreateOrderFailed(String errMsg, LeyoCreateOrderCallback createOrderCallback) {
        if (createOrderCallback != null) {
            createOrderCallback.onFailed(errMsg);
        }
    }

    /**
     * 保存本地订单
     */
    public void saveLocalOrder(String productId, String orderId, String originalJson, String signature) {
        // Appends one record with the keys product_id, order_id, original_json and signature;
        // there is no duplicate check, so saving the same values twice stores two equal records.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("product_id", productId);
            jsonObject.put("order_id", orderId);
            jsonObject.put("original_json", originalJson);
            jsonObject.put("signature", signature);

            //保存到本地
            String localOrders = SpCache.getString(LeyoGameCore.getInstance().getActivity(), "leyo_and_local_orders");
            JSONArray jsonArray;
            // An empty or missing stored value starts a new array; a stored value that is not a
            // valid JSON array throws, and the receipt is logged as an error and not saved.
            if (!TextUtils.isEmpty(localOrders)) {
                jsonArray = new JSONArray(localOrders);
            } else {
                jsonArray = new JSONArray();
            }
            jsonArray.put(jsonObject);

            // The whole array is rewritten under the same key on every save.
            SpCache.putString(LeyoGameCore.getInstance().getActivity(), "leyo_and_local_orders", jsonArray.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            Logger.logError("saveLocalOrders Exception:" + e.getMessage());
        }
    }

    /**
     * 验证订单
     */
    public void verifyOrder(String productId, String orderId, String dataJson, String signature, LeyoVerifyOrderCallback verifyCallback) {
        // Precondition failures here reach the callback, unlike in consumeOrder.
        if (!LeyoGameCore.getInstance().isInitialized()) {
            Logger.logError("sdk not initialized");
            notifyVerifyOrderFailed("sdk not initialized", verifyCallback);
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLoggedIn()) {
            Logger.logError("user not login");
            notifyVerifyOrderFailed("user not login", verifyCallback);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", LeyoGameServerLogin.getInstance().getUid());
            jsonObject.put("user_id", LeyoGameServerLogin.getInstance().getUserId());
            // data_json and sign carry the billing receipt and its signature. requestSignature
            // below is the separate request signature.
            jsonObject.put("data_json", dataJson);
            jsonObject.put("order_id", orderId);
            jsonObject.put("sign", signature);

            String appkey = RequestSecurity.randomString(16);

            long timestamp = System.currentTimeMillis() / 1000;
            String nonce = RequestSecurity.newNonce();
            final String requestSignature = RequestSecurity.sign(nonce, appkey, timestamp);

            HashMap<String, String> headers = RequestSecurity.buildHeaders("verifyOrder", requestSignature, nonce, appkey, timestamp);
            String body = RequestSecurity.encryptBody(jsonObject.toString(), requestSignature, nonce);

            HttpClient.getInstance(LeyoGameCore.getInstance().getActivity()).postJson("https://data.gameserver.example/api/v2.payment/verifyOrder",
                    body, headers, new HttpClient.ResultCallback<String>() {
                        @Override
                        public void onSuccess(String json) {
                            handleResponse(json);
                        }

                        @Override
                        public void onFailure(String errMsg) {
                            Logger.logError("LeyoGameServerPurchase verifyOrder\n" + errMsg);
                            notifyVerifyOrderFailed(errMsg, verifyCallback);
                        }

                        public void handleResponse(String json) {
                            try {
                                JSONObject object = new JSONObject(json);
                                // message is read before the status check, so a reply without it
                                // throws even when status is 200, and the catch turns that into a
                                // failure.
                                int status = object.getInt("status");
                                String message = object.getString("message");
                                if (status == 200) {
                                    if (!RequestSecurity.verifySign(object, nonce)) {
                                        notifyVerifyOrderFailed("check sign fail", verifyCallback);
                                        return;
                                    }
                                    String decryptData = RequestSecurity.decryptData(object, requestSignature, nonce);
                                    Logger.logInfo("LeyoGameServerPurchase verifyOrder decrypt\n" + decryptData);

                                    JSONObject dataObj = new JSONObject(decryptData);
                                    // Only state 1 counts as verified; any other state fails with
                                    // "order check sign fail".
                                    int state = dataObj.getInt("state");
                                    if (state == 1) {
                                        // The order id passed to onVerifySuccess comes from the
                                        // decrypted reply, while the product id is the one given
                                        // to this method.
                                        String _orderId = dataObj.getString("order_id");
                                        //验证成功后才消耗订单
                                        if (verifyCallback != null) {
                                            verifyCallback.onVerifySuccess(productId, _orderId);
                                        }
                                    } else {
                                        notifyVerifyOrderFailed("order check sign fail", verifyCallback);
                                    }
                                } else {
                                    notifyVerifyOrderFailed(message, verifyCallback);
                                }
                            } catch (Exception e) {
                                // As in createOrder, parse and decrypt errors here reach the
                                // callback as a failure.
                                e.printStackTrace();
                                Logger.logError("LeyoGameServerPurchase verifyOrder\n" + e.getMessage());
                                notifyVerifyOrderFailed(e.getMessage(), verifyCallback);
                            }
                        }

                    });

        } catch (Exception e) {
            e.printStackTrace();
            notifyVerifyOrderFailed(e.getMessage(), verifyCallback);
        }

    }

    private void notifyVerifyOrderFailed(String errMsg, LeyoVerifyOrderCallback verifyCallback) {
        if (verifyCallback != null) {
            verifyCallback.onVerifyFailed(errMsg);
        }
    }

    /**
     * 消耗订单
     */
    public void consumeOrder(String orderId) {
        // Consuming sends the request and never reports back: there is no callback, precondition
        // failures only log, and any later error is only logged.
        if (!LeyoGameCore.getInstance().isInitialized()) {
            Logger.logError("sdk not initialized");
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLoggedIn()) {
            Logger.logError("user not login");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", LeyoGameServerLogin.getInstance().getUid());
            jsonObject.put("user_id", LeyoGameServerLogin.getInstance().getUserId());
            // The body carries only the two user ids and the order id.
            jsonObject.put("order_id", orderId);

            String appkey = RequestSecurity.randomString(16);

            long timestamp = System.currentTimeMillis() / 1000;
            String nonce = RequestSecurity.newNonce();
            final String signature = RequestSecurity.sign(nonce, appkey, timestamp);

            HashMap<String, String> headers = RequestSecurity.buildHeaders("consume", signature, nonce, appkey, timestamp);
            String body = RequestSecurity.encryptBody(jsonObject.toString(), signature, nonce);

            // Network failures and replies are only logged; the reply is not parsed or
            // status-checked, and nothing is resent from here.
            HttpClient.getInstance(LeyoGameCore.getInstance().getActivity()).postJson("https://data.gameserver.example/api/v2.payment/cost",
                    body, headers, new HttpClient.ResultCallback<String>() {
                        @Override
                        public void onSuccess(String json) {
                            handleResponse(json);
                        }

                        @Override
                        public void onFailure(String errMsg) {
                            Logger.logError("LeyoGameServerPurchase consume\n" + errMsg);
                        }

                        public void handleResponse(String json) {
                            Logger.logInfo("LeyoGameServerPurchase consume\n" + json);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 查询订单
     */
    public void queryOrder(LeyoQueryOrderCallback queryOrderCallback) {
        // Precondition failures return without calling the callback.
        if (!LeyoGameCore.getInstance().isInitialized()) {
            Logger.logError("sdk not initialized");
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLoggedIn()) {
            Logger.logError("user not login");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", LeyoGameServerLogin.getInstance().getUid());
            jsonObject.put("user_id", LeyoGameServerLogin.getInstance().getUserId());
            String appkey = RequestSecurity.randomString(16);

            long timestamp = System.currentTimeMillis() / 1000;
            String nonce = RequestSecurity.newNonce();
            final String signature = RequestSecurity.sign(nonce, appkey, timestamp);

            HashMap<String, String> headers = RequestSecurity.buildHeaders("queryOrder", signature, nonce, appkey, timestamp);
            String body = RequestSecurity.encryptBody(jsonObject.toString(), signature, nonce);

            HttpClient.getInstance(LeyoGameCore.getInstance().getActivity()).postJson("https://data.gameserver.example/api/v2.payment/queryOrder",
                    body, headers, new HttpClient.ResultCallback<String>() {
                        @Override
                        public void onSuccess(String json) {
                            handleResponse(json);
                        }

                        @Override
                        public void onFailure(String errMsg) {
                            Logger.logError("LeyoGameServerPurchase queryOrder\n" + errMsg);
                        }

                        public void handleResponse(String json) {
                            Logger.logInfo("LeyoGameServerPurchase queryOrder\n" + json);
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                // The callback fires only when status is 200, the signature
                                // verifies and the decrypted array is non-empty; every other case
                                // returns silently, with errors only logged.
                                if (jsonObject.getInt("status") == 200) {
                                    if (!RequestSecurity.verifySign(jsonObject, nonce)) {
                                        return;
                                    }
                                    String decryptData = RequestSecurity.decryptData(jsonObject, signature, nonce);
                                    Logger.logInfo("LeyoGameServerPurchase queryOrder decrypt\n" + decryptData);

                                    // Unlike createOrder and verifyOrder, the decrypted data here
                                    // must be a JSON array; an object makes this throw and the
                                    // error is only logged.
                                    JSONArray data = new JSONArray(decryptData);

                                    // A decrypted "[]" has length 0, so the method returns and the
                                    // callback is not called.
                                    if (data.length() <= 0) return;
                                    // The array is wrapped as an object whose "data" key holds it,
                                    // and that object is passed to the callback as a string.
                                    JSONObject finalJsonObject = new JSONObject();
                                    finalJsonObject.put("data", data);

                                    if (queryOrderCallback != null) {
                                        queryOrderCallback.onResult(finalJsonObject.toString());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.logError("LeyoGameServerPurchase queryOrder\n" + e.getMessage());
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 上报失败订单
     */
    public void reportFailedOrder(String status, String orderId, String failMsg) {
        // Reports a failed order; LeyoPurchase passes status "4" for billing failure, "5" for
        // cancel and "7" for verification failure.
        if (!LeyoGameCore.getInstance().isInitialized()) {
            Logger.logError("sdk not initialized");
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLoggedIn()) {
            Logger.logError("user not login");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // Status is sent as the string the caller gave, along with the failure message and
            // user id.
            jsonObject.put("status", status);
            jsonObject.put("order_id", orderId);
            jsonObject.put("fail_msg", failMsg);
            jsonObject.put("user_id", LeyoGameServerLogin.getInstance().getUserId());
            jsonObject.put("order_id", orderId);

            String appkey = RequestSecurity.randomString(16);

            long timestamp = System.currentTimeMillis() / 1000;
            String nonce = RequestSecurity.newNonce();
            final String signature = RequestSecurity.sign(nonce, appkey, timestamp);

            HashMap<String, String> headers = RequestSecurity.buildHeaders("failOrderEvent", signature, nonce, appkey, timestamp);
            String body = RequestSecurity.encryptBody(jsonObject.toString(), signature, nonce);

            // The reply and any network failure are only logged, so a lost report is not retried.
            HttpClient.getInstance(LeyoGameCore.getInstance().getActivity()).postJson("https://data.gameserver.example/api/v2.payment/failOrder",
                    body, headers, new HttpClient.ResultCallback<String>() {
                        @Override
                        public void onSuccess(String json) {
                            handleResponse(json);
                        }

                        @Override
                        public void onFailure(String errMsg) {
                            Logger.logError("LeyoGameServerPurchase failOrderEvent\n" + errMsg);
                        }

                        public void handleResponse(String json) {
                            Logger.logInfo("LeyoGameServerPurchase failOrderEvent\n" + json);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 检验本地订单
     */
    public void checkLocalOrders() {
        // Each stored receipt is sent to verifyOrder; success deletes that receipt and failure
        // only logs, leaving it for the next call. Requests go out one after another without
        // waiting for replies.
        try {
            String localOrders = SpCache.getString(LeyoGameCore.getInstance().getActivity(), "leyo_and_local_orders");
            JSONArray jsonArray;
            if (!TextUtils.isEmpty(localOrders)) {
                jsonArray = new JSONArray(localOrders);
                if (jsonArray.length() <= 0) {
                    Logger.logVerbose("checkLocalOrders: no local orders");
                    return;
                }

                // A record missing any of the four keys throws, which stops the loop, so the
                // records after it are not checked this time.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject localOrder = jsonArray.getJSONObject(i);
                    String productId = localOrder.getString("product_id");
                    String orderId = localOrder.getString("order_id");
                    String originalJson = localOrder.getString("original_json");
                    String signature = localOrder.getString("signature");

                    ServerOrderManager.getInstance().verifyOrder(productId, orderId, originalJson, signature, new LeyoVerifyOrderCallback() {
                        @Override
                        public void onVerifyFailed(String errMsg) {
                            Logger.logError("checkLocalOrders onVerifyFailed: " + errMsg);
                        }

                        @Override
                        public void onVerifySuccess(String productId, String orderId) {
                            Logger.logInfo("checkLocalOrders onVerifySuccess");
                            // Deletion uses the product id and the server's order_id from the
                            // reply, with the receipt and signature from the stored record, so a
                            // record matches only if the server returns the same order id that was
                            // stored.
                            deleteLocalOrder(productId, orderId, originalJson, signature);
                        }
                    });
                }
            } else {
                Logger.logVerbose("checkLocalOrders: no local orders");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.logError("checkLocalOrders Exception:" + e.getMessage());
        }
    }

    /**
     * 删除校验通过的订单
     */
    public void deleteLocalOrder(String productId, String orderId, String originalJson, String signature) {
        // Re-reads the stored array at call time, so removals made by earlier callbacks are
        // already seen.
        try {
            String localOrders = SpCache.getString(LeyoGameCore.getInstance().getActivity(), "leyo_and_local_orders");
            Logger.logInfo("deleteLocalOrders: local orders before: " + localOrders);

            JSONArray jsonArray = new JSONArray(localOrders);

            // An empty stored array means there is nothing to delete.
            if (jsonArray.length() <= 0) {
                Logger.logVerbose("deleteLocalOrders: no local orders");
                return;
            }

            // Android's JSONObject keeps insertion order, so a record built with the same keys in
            // the same order as saveLocalOrder produces identical text and can be compared as a
            // string.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("product_id", productId);
            jsonObject.put("order_id", orderId);
            jsonObject.put("original_json", originalJson);
            jsonObject.put("signature", signature);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject localOrder = jsonArray.getJSONObject(i);
                // A match needs all four values to be equal; a record that differs in any value is
                // kept.
                if (localOrder.toString().equals(jsonObject.toString())) {
                    // remove(i--) steps the index back so the element that shifts into slot i is
                    // checked next; every duplicate match is removed, and the array is rewritten
                    // after each removal.
                    jsonArray.remove(i--);
                    SpCache.putString(LeyoGameCore.getInstance().getActivity(), "leyo_and_local_orders", jsonArray.toString());
                    Logger.logInfo("deleteLocalOrders: local orders delete after: " + SpCache.getString(LeyoGameCore.getInstance().getActivity(), "leyo_and_local_orders"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.logError("deleteLocalOrders Exception:" + e.getMessage());
        }
    }

}
