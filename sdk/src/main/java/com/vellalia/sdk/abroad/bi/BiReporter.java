/*
 * Sends analytics reports to a data server: ad revenue (eCPM), purchase amounts and named custom
 * events. Each report checks that the core SDK is initialised and a user is logged in. It then
 * builds a JSON body with the user's uid and user_id, signs and encrypts it through
 * RequestSecurity, and posts it with HttpClient. Outcomes appear only as log lines, and callers
 * get no callback or return value.
 */
package com.vellalia.sdk.abroad.bi;

import com.vellalia.sdk.abroad.core.LeyoGameCore;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.network.HttpClient;
import com.vellalia.sdk.abroad.network.RequestSecurity;
import com.vellalia.sdk.abroad.util.Logger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * bi上报
 */
public class BiReporter {
    /**
     * Shared instance, created lazily by getInstance.
     */
    private static BiReporter instance;

    public static BiReporter getInstance() {
        // Creates the instance on the first call and returns the same object after that.
        if (instance == null) {
            synchronized (BiReporter.class) {
                instance = new BiReporter();
            }
        }
        return instance;
    }

    /**
     * 发送广告数据上报
     */
    public void reportAdEvent(double ecpm) {
        // Prints up to 16 fraction digits with no exponent or trailing zeros: 1.5E-7 gives
        // "0.00000015" and 2.0 gives "2". The separator is always a dot, whatever the locale.
        DecimalFormat df = new DecimalFormat("0.################", DecimalFormatSymbols.getInstance(Locale.US));
        sendBiEvent("ads", df.format(ecpm));
    }

    /**
     * 发送/ads等上报
     *
     * @param type  类型
     * @param value 值
     */
    private void sendBiEvent(String type, String value) {
        // Both guards only log and return, so a report made before init or login is dropped, not
        // queued.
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

            // Only "ads" and "purchase" choose an endpoint and a value field, and the value is
            // sent as a string under "ecpm" or "amount".
            String url = "";
            if (type.equals("ads")) {
                url = "https://data.gamehost.example/api/v2.user/ads";
                jsonObject.put("ecpm", value);//广告收益
            } else if (type.equals("purchase")) {
                url = "https://data.gamehost.example/api/v2.user/purchase";
                jsonObject.put("amount", value);//充值金额
            }
            // Added for both types, so ad revenue and purchase amounts are both tagged as USD.
            jsonObject.put("currency", "USD");//货币类型

            // A fresh key, a timestamp in seconds and a nonce are made for each request. The sign
            // result derived from them feeds both the headers and the body encryption, so it must
            // exist before either.
            String key = RequestSecurity.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String nonce = RequestSecurity.newNonce();
            String signData = RequestSecurity.sign(nonce, key, timestamp);

            // The type string is passed to buildHeaders as the request kind, while the encrypted
            // body carries the JSON payload.
            HashMap<String, String> headerMap = RequestSecurity.buildHeaders(type, signData, nonce, key, timestamp);
            String body = RequestSecurity.encryptBody(jsonObject.toString(), signData, nonce);

            // Success and failure are only logged with the type, and the raw response text is
            // written to the log as received.
            HttpClient.getInstance(LeyoGameCore.getInstance().getActivity()).postJson(url, body, headerMap, new HttpClient.ResultCallback<String>() {

                @Override
                public void onSuccess(String response) {
                    handleResponse(response);
                }

                public void handleResponse(String response) {
                    Logger.logInfo("LeyoBI " + type + " event onReqSuccess:\n" + response);
                }

                @Override
                public void onFailure(String errorMsg) {
                    Logger.logInfo("LeyoBI " + type + " event onReqFailed:\n" + errorMsg);
                }
            });
        } catch (Exception e) {
            // Any exception from building, signing or encrypting the payload is printed, and that
            // report is abandoned.
            e.printStackTrace();
        }
    }

    /**
     * 发送/user/purchase上报
     *
     * @param value 值
     */
    public void reportPurchase(double value) {
        // String.valueOf keeps Java's double form, so 9.99 gives "9.99" but 1.0E7 gives "1.0E7",
        // unlike the plain decimal text reportAdEvent sends.
        sendBiEvent("purchase", String.valueOf(value));
    }

    /**
     * 上报自定义事件
     *
     * @param eventName  事件名称
     * @param eventValue 事件值
     */
    public void reportCustomEvent(String eventName, String eventValue) {
        // Same guards as sendBiEvent: when the SDK is not initialised or nobody is logged in,
        // nothing is sent and the problem is only logged.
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
            // Unlike the ads and purchase reports, no currency field is added here.
            jsonObject.put("event_name", eventName);//事件名称
            jsonObject.put("event_value", eventValue);//事件值

            String key = RequestSecurity.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String nonce = RequestSecurity.newNonce();
            String signData = RequestSecurity.sign(nonce, key, timestamp);

            // The request kind "event" and a fixed endpoint are used for every custom event,
            // whatever its name.
            HashMap<String, String> headerMap = RequestSecurity.buildHeaders("event", signData, nonce, key, timestamp);
            String body = RequestSecurity.encryptBody(jsonObject.toString(), signData, nonce);

            // As in sendBiEvent, the outcome is only logged, here tagged with the event name.
            HttpClient.getInstance(LeyoGameCore.getInstance().getActivity()).postJson("https://data.gamehost.example/api/v2.user/custom_event", body, headerMap, new HttpClient.ResultCallback<String>() {

                @Override
                public void onSuccess(String response) {
                    handleResponse(response);
                }

                public void handleResponse(String response) {
                    Logger.logInfo("LeyoEvent " + eventName + " event onReqSuccess:\n" + response);
                }

                @Override
                public void onFailure(String errorMsg) {
                    Logger.logInfo("LeyoEvent " + eventName + " event onReqFailed:\n" + errorMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
