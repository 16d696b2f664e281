/*
 * Exchanges a user identifier for a game server session over a signed, encrypted HTTP request and
 * keeps the resulting login state. login builds a JSON body of device and app details. It derives
 * a sign from a random key, a nonce and a timestamp, encrypts the body with that sign and nonce,
 * and posts it. A reply with status 200 has its signature verified against the same nonce, then is
 * decrypted with the same sign and nonce to read userid, is_ban and cur_time. The singleton's uid,
 * userId and loggedIn fields hold the outcome for the getters.
 */
package com.vellalia.sdk.abroad.login;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.vellalia.sdk.abroad.core.LeyoGameCore;
import com.vellalia.sdk.abroad.network.HttpClient;
import com.vellalia.sdk.abroad.network.RequestSecurity;
import com.vellalia.sdk.abroad.util.AndroidIdUtil;
import com.vellalia.sdk.abroad.util.DeviceInfo;
import com.vellalia.sdk.abroad.util.Logger;
import com.vellalia.sdk.abroad.login.bean.LeyoLoginResult;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class LeyoGameServerLogin {

    private static LeyoGameServerLogin instance;
    /**
     * Becomes true only after a verified, decrypted status 200 reply; nothing in this class sets
     * it back to false.
     */
    private boolean loggedIn = false;
    /**
     * Assigned as soon as login passes the init check, before the server answers, so getUid
     * reflects the last attempt even if it failed.
     */
    private String uid = "";
    private String userId = "";

    public String getUserId() {
        return userId;
    }

    public String getUid() {
        // Falls back to the device id when no uid has been set or the last one given was empty.
        return !TextUtils.isEmpty(uid) ? uid : LeyoGameCore.getInstance().getDeviceId();
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public static LeyoGameServerLogin getInstance() {
        if (instance == null) {
            synchronized (LeyoGameServerLogin.class) {
                instance = new LeyoGameServerLogin();
            }
        }
        return instance;
    }

    public void login(Activity activity, String uid, LeyoLoginCallback callback) {
        // Checked first so no request is built before the core SDK is ready; the failure is
        // reported with code -1.
        if (!LeyoGameCore.getInstance().isInitialized()) {
            Logger.logError("sdk not initialized");
            notifyLoginFailed(-1, "sdk not initialized", callback);
            return;
        }
        this.uid = uid;
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("country_code", DeviceInfo.getCountryCode());
            json.put("platform", "android");
            json.put("androidid", AndroidIdUtil.getAndroidId(activity));
            json.put("ua", LeyoGameCore.getInstance().getUserAgent());
            json.put("app_version", LeyoGameCore.getInstance().getSdkVersion());
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("sdk_version", "1.2.0");

            // Key, nonce and sign are made per request and captured by the response handler, which
            // needs the same nonce and sign to verify and decrypt the reply.
            String key = RequestSecurity.randomString(16);
            // Converted to whole seconds by integer division, so 12999 ms becomes 12.
            long timestamp = System.currentTimeMillis() / 1000;
            String nonce = RequestSecurity.newNonce();
            String sign = RequestSecurity.sign(nonce, key, timestamp);
            HashMap<String, String> headers = RequestSecurity.buildHeaders("login", sign, nonce, key, timestamp);
            String encryptedBody = RequestSecurity.encryptBody(json.toString(), sign, nonce);

            HttpClient.getInstance(activity).postJson(
                    "https://data.sdk-backend.example/api/v2.index/token",
                    encryptedBody,
                    headers,
                    new HttpClient.ResultCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            handleLoginResponse(response);
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            Logger.logError("LeyoGameServerLogin login onReqFailed\n" + errorMessage);
                            notifyLoginFailed(-1, errorMessage, callback);
                        }

                        public void handleLoginResponse(String responseText) {
                            try {
                                JSONObject resJson = new JSONObject(responseText);
                                // getInt throws if status is missing; the catch below then reports
                                // a -1 failure.
                                int status = resJson.getInt("status");
                                if (status == 200) {
                                    // The signature is checked before decrypting, so a mismatched
                                    // reply fails with check sign fail and leaves loggedIn
                                    // unchanged.
                                    if (!RequestSecurity.verifySign(resJson, nonce)) {
                                        notifyLoginFailed(-1, "check sign fail", callback);
                                        return;
                                    }
                                    String decrypt = RequestSecurity.decryptData(resJson, sign, nonce);
                                    Logger.logInfo("LeyoGameServerLogin login decrypt\n" + decrypt);
                                    JSONObject dJson = new JSONObject(decrypt);
                                    // userId is overwritten before is_ban and cur_time are read,
                                    // so a reply lacking those keys reports failure through the
                                    // catch while userId already holds the new value.
                                    userId = dJson.getString("userid");
                                    int isBan = dJson.getInt("is_ban");
                                    long curTime = dJson.getLong("cur_time");
                                    loggedIn = true;

                                    if (callback != null) {
                                        LeyoLoginResult result = new LeyoLoginResult(userId, isBan, curTime, status);
                                        callback.onLoginSuccess(result);
                                    }
                                } else {
                                    // Non-200 replies pass the server's own status code and
                                    // message to the caller instead of -1.
                                    String message = resJson.getString("message");
                                    notifyLoginFailed(status, message, callback);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.logError("LeyoGameServerLogin login Exception:\n" + e.getMessage());
                                notifyLoginFailed(-1, e.getMessage(), callback);
                            }
                        }
                    });
        } catch (Exception e) {
            // Reached when building the body, signing, encrypting or issuing the post throws; the
            // failure is reported with code -1.
            e.printStackTrace();
            notifyLoginFailed(-1, e.getMessage(), callback);
        }
    }

    /**
     * All failure paths in this class go through here, so none of them needs its own null check.
     */
    private void notifyLoginFailed(int code, String message, LeyoLoginCallback callback) {
        if (callback != null) {
            callback.onLoginFailed(code, message);
        }
    }

}
