/*
 * Runs two server calls for redeem codes: redeem submits a code for the logged-in user and returns
 * the granted content, and checkSwitch asks whether redeeming is open. Both first check that the
 * SDK is initialized and a user is logged in. They then build the same encrypted request with
 * RequestSecurity, post it through HttpClient, and unpack the reply by checking the status field
 * and the signature before decrypting data. redeem reports problems as messages through onFailed,
 * while checkSwitch turns each problem into a result of 0.
 */
package com.vellalia.sdk.abroad.redeem;

import com.vellalia.sdk.abroad.core.LeyoGameCore;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.network.HttpClient;
import com.vellalia.sdk.abroad.network.RequestSecurity;
import com.vellalia.sdk.abroad.util.Logger;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeSwitchCallback;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedeemCodeManager {

    private static RedeemCodeManager instance;

    /**
     * Lazily creates the shared manager; it holds no per-user state, since the uid and user id are
     * read from the login singleton on every call.
     */
    public static RedeemCodeManager getInstance() {
        if (instance == null) {
            synchronized (RedeemCodeManager.class) {
                instance = new RedeemCodeManager();
            }
        }
        return instance;
    }

    /**
     * Replies arrive on the main thread via HttpClient, while failures found before sending are
     * reported on the calling thread before this method returns.
     */
    public void redeem(final String code, final LeyoRedeemCodeCallback callback) {

        if (!LeyoGameCore.getInstance().isInitialized()) {
            String msg = "sdk not initialized";
            Logger.logError(msg);
            notifyFailure(msg, callback);
            return;
        }

        if (!LeyoGameServerLogin.getInstance().isLoggedIn()) {
            String msg = "user not login";
            Logger.logError(msg);
            notifyFailure(msg, callback);
            return;
        }

        try {

            JSONObject rawObj = new JSONObject();
            rawObj.put("uid", LeyoGameServerLogin.getInstance().getUid());
            rawObj.put("user_id", LeyoGameServerLogin.getInstance().getUserId());
            rawObj.put("code", code);

            //request header
            String key = RequestSecurity.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String nonce = RequestSecurity.newNonce();
            // signKey is the MD5 of app id, nonce, key, timestamp, version and salt; it serves as
            // the cipher key, with the nonce as IV, for both the request and the reply.
            String signKey = RequestSecurity.sign(nonce, key, timestamp);
            // Runs before encryptBody so that the debug log of the body carries this call's tag.
            HashMap<String, String> headers = RequestSecurity.buildHeaders("useRedeemCode", signKey, nonce, key, timestamp);

            //request body
            String encryptedBody = RequestSecurity.encryptBody(rawObj.toString(), signKey, nonce);

            String url = "https://data.example/api/v2.Code/sub";
            // The activity only serves as a context, and HttpClient keeps the application context
            // of whatever was passed on its first call.
            HttpClient.getInstance(LeyoGameCore.getInstance().getActivity()).postJson(url, encryptedBody, headers, new HttpClient.ResultCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    handleResponse(result);
                }

                @Override
                public void onFailure(String error) {
                    String msg = "LeyoGameServerRedeemCode useRedeemCode\n" + error;
                    Logger.logError(msg);
                    // The caller gets the raw transport error, without the prefix used in the log
                    // line.
                    notifyFailure(error, callback);
                }

                public void handleResponse(String result) {
                    try {
                        JSONObject response = new JSONObject(result);
                        // This is the status inside the JSON body; HttpClient has already turned
                        // non-2xx HTTP replies into onFailure.
                        int status = response.getInt("status");
                        if (status == 200) {
                            // The nonce from this request is reused as signIv, so a reply signed
                            // with another nonce fails the check.
                            boolean verify = RequestSecurity.verifySign(response, nonce);
                            if (!verify) {
                                notifyFailure("check sign fail", callback);
                                return;
                            }

                            String decrypted = RequestSecurity.decryptData(response, signKey, nonce);
                            String msg = "LeyoGameServerRedeemCode useRedeemCode decrypt\n" + decrypted;
                            Logger.logInfo(msg);
                            JSONObject dataObject = new JSONObject(decrypted);
                            // Only the content array is passed on, as JSON text; a missing content
                            // key throws and ends in onFailed.
                            JSONArray contentArray = dataObject.getJSONArray("content");
                            if (callback != null) {
                                callback.onSuccess(contentArray.toString());
                            }
                        } else {
                            // If a non-200 reply has no message field, getString throws, and the
                            // catch below passes that exception's message to onFailed instead.
                            String message = response.getString("message");
                            notifyFailure(message, callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyFailure(e.getMessage(), callback);
                    }
                }
            });

        } catch (Exception e) {
            // Failures while building the request, such as key parsing or cipher errors, land
            // here, and no request is sent.
            e.printStackTrace();
            notifyFailure(e.getMessage(), callback);
        }
    }

    /**
     * On success passes on the is_open value. Every failure path, including no login, a bad
     * signature, a non-200 status and network errors, reports 0, the same value as a closed
     * switch.
     */
    public void checkSwitch(final LeyoRedeemCodeSwitchCallback callback) {
        if (!LeyoGameCore.getInstance().isInitialized()) {
            Logger.logError("sdk not initialized");
            notifySwitch(0, callback);
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLoggedIn()) {
            Logger.logError("user not login");
            notifySwitch(0, callback);
            return;
        }

        try {

            JSONObject rawObj = new JSONObject();
            rawObj.put("uid", LeyoGameServerLogin.getInstance().getUid());
            rawObj.put("user_id", LeyoGameServerLogin.getInstance().getUserId());

            //request header
            String key = RequestSecurity.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String nonce = RequestSecurity.newNonce();
            String signKey = RequestSecurity.sign(nonce, key, timestamp);
            // Same key, nonce and header setup as redeem, tagged redeemCodeSwitch for the debug
            // logs.
            HashMap<String, String> headers = RequestSecurity.buildHeaders("redeemCodeSwitch", signKey, nonce, key, timestamp);

            //request body
            String encryptedBody = RequestSecurity.encryptBody(rawObj.toString(), signKey, nonce);

            String url = "https://data.example/api/v2.Code/checkOpen";
            HttpClient.getInstance(LeyoGameCore.getInstance().getActivity()).postJson(url, encryptedBody, headers, new HttpClient.ResultCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    handleResponse(result);
                }

                public void handleResponse(String result) {
                    try {
                        JSONObject response = new JSONObject(result);
                        int status = response.getInt("status");
                        if (status == 200) {

                            boolean verify = RequestSecurity.verifySign(response, nonce);
                            if (!verify) {
                                notifySwitch(0, callback);
                                return;
                            }

                            String decrypted = RequestSecurity.decryptData(response, signKey, nonce);
                            String msg = "LeyoGameServerRedeemCode redeemCodeSwitch decrypt\n" + decrypted;
                            Logger.logInfo(msg);
                            JSONObject dataObject = new JSONObject(decrypted);
                            // Passed on unchanged, so any integer the server sends reaches
                            // onResult.
                            int isOpen = dataObject.getInt("is_open");
                            notifySwitch(isOpen, callback);

                        } else {
                            notifySwitch(0, callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifySwitch(0, callback);
                    }
                }

                @Override
                public void onFailure(String error) {
                    String msg = "LeyoGameServerRedeemCode redeemCodeSwitch\n" + error;
                    Logger.logError(msg);
                    notifySwitch(0, callback);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            notifySwitch(0, callback);
        }
    }

    /**
     * A null callback is skipped, so redeem may be called without one; checkSwitch follows the
     * same rule through notifySwitch.
     */
    private void notifyFailure(String message, LeyoRedeemCodeCallback callback) {
        if (callback != null) {
            callback.onFailed(message);
        }
    }

    private void notifySwitch(int result, LeyoRedeemCodeSwitchCallback callback) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

}
