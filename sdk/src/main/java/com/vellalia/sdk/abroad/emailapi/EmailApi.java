/*
 * Client for a server-side mailbox: fetches the logged-in user's mail list and calls the read,
 * receive and delete endpoints for one mail. Every request first checks that the SDK is
 * initialised and a user is logged in. It then builds a JSON body with uid and user_id, signs and
 * encrypts it through RequestSecurity, and posts it with HttpClient. A response counts as success
 * only with status 200 and a signature that verifies against the request's nonce, and the list is
 * also decrypted. Each failure path shown ends in the callback's onFailed with a message, and a
 * null callback is tolerated.
 */
package com.vellalia.sdk.abroad.emailapi;

import com.vellalia.sdk.abroad.core.LeyoGameCore;
import com.vellalia.sdk.abroad.email.callback.LeyoEmailInfoCallback;
import com.vellalia.sdk.abroad.email.callback.LeyoEmailManageCallback;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.network.HttpClient;
import com.vellalia.sdk.abroad.network.RequestSecurity;
import com.vellalia.sdk.abroad.util.Logger;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmailApi {

    private static EmailApi instance;

    /**
     * Creates the shared instance on the first call and reuses it after that.
     */
    public static EmailApi getInstance() {
        if (instance == null) {
            synchronized (EmailApi.class) {
                instance = new EmailApi();
            }
        }
        return instance;
    }

    /**
     * 获取邮件列表
     */
    public void getEmailList(LeyoEmailInfoCallback callback) {
        // Precondition failures are reported synchronously through onFailed, before any network
        // call.
        if (!LeyoGameCore.getInstance().isInitialized()) {
            Logger.logError("sdk not initialized");
            onEmailListFailed("sdk not initialized", callback);
            return;
        }

        if (!LeyoGameServerLogin.getInstance().isLoggedIn()) {
            Logger.logError("user not login");
            onEmailListFailed("user not login", callback);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", LeyoGameServerLogin.getInstance().getUid());
            jsonObject.put("user_id", LeyoGameServerLogin.getInstance().getUserId());

            // A new key, timestamp in seconds and nonce are made for each request. signData and
            // nonce are kept because the response handler needs them to verify and decrypt.
            String key = RequestSecurity.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String nonce = RequestSecurity.newNonce();
            String signData = RequestSecurity.sign(nonce, key, timestamp);

            // The request kind passed to buildHeaders is the fixed name "getEmailList".
            HashMap<String, String> headerMap = RequestSecurity.buildHeaders("getEmailList", signData, nonce, key, timestamp);
            String body = RequestSecurity.encryptBody(jsonObject.toString(), signData, nonce);
            HttpClient.getInstance(LeyoGameCore.getInstance().getActivity()).postJson("https://data.gamehost.example/api/v2.Email/index", body, headerMap, new HttpClient.ResultCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    handleResponse(response);
                }

                public void handleResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getInt throws when status is missing or not a number, and the catch
                        // below turns that into onFailed.
                        int status = jsonObject.getInt("status");
                        if (status == 200) {
                            // Verification uses this request's nonce, so a response is checked
                            // against the request that produced it.
                            if (!RequestSecurity.verifySign(jsonObject, nonce)) {
                                onEmailListFailed("check sign fail", callback);
                                return;
                            }

                            // Decrypts with the same signData and nonce that were used to encrypt
                            // the request body.
                            String decryptMsg = RequestSecurity.decryptData(jsonObject, signData, nonce);
                            Logger.logInfo("LeyoEmail getEmailList decrypt\n" + decryptMsg);

                            // Parsing as an array rejects any other decrypted text with a
                            // JSONException. The caller gets the re-serialised text, so "[1, 2]"
                            // arrives as "[1,2]".
                            JSONArray array = new JSONArray(decryptMsg);
                            if (callback != null) {
                                callback.onSuccess(array.toString());
                            }
                        } else {
                            // A non-200 response passes the server's message field to the caller.
                            // If that field is absent, getString throws and the exception message
                            // is passed instead.
                            onEmailListFailed(jsonObject.getString("message"), callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.logError("LeyoEmail getEmailList JSONException\n" + e.getMessage());
                        onEmailListFailed(e.getMessage(), callback);
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    Logger.logError("LeyoEmail getEmailList onReqFailed\n" + errorMsg);
                    onEmailListFailed(errorMsg, callback);
                }
            });
        } catch (Exception e) {
            // Catches failures while building or encrypting the request and reports them through
            // the callback.
            e.printStackTrace();
            onEmailListFailed(e.getMessage(), callback);
        }
    }

    /**
     * Shared failure path for the list request; a null callback silently drops the error.
     */
    private void onEmailListFailed(String errorMsg, LeyoEmailInfoCallback callback) {
        if (callback != null) {
            callback.onFailed(errorMsg);
        }
    }

    /**
     * 读取邮件
     */
    public void readEmail(int id, LeyoEmailManageCallback callback) {
        // Read, receive and delete differ only in the URL, and postEmailAction derives everything
        // else from it.
        postEmailAction("https://data.gamehost.example/api/v2.Email/read", id, callback);
    }

    /**
     * 领取邮件
     */
    public void receiveEmail(int id, LeyoEmailManageCallback callback) {
        postEmailAction("https://data.gamehost.example/api/v2.Email/receive", id, callback);
    }

    /**
     * 删除邮件
     */
    public void deleteEmail(int id, LeyoEmailManageCallback callback) {
        postEmailAction("https://data.gamehost.example/api/v2.Email/del", id, callback);
    }

    /**
     * 对邮件进行操作
     *
     * @param id       邮件id
     */
    private void postEmailAction(String url, int id, LeyoEmailManageCallback callback) {
        // Same guards as getEmailList, reported through the manage callback.
        if (!LeyoGameCore.getInstance().isInitialized()) {
            Logger.logError("sdk not initialized");
            onEmailManageFailed("sdk not initialized", callback);
            return;
        }

        if (!LeyoGameServerLogin.getInstance().isLoggedIn()) {
            Logger.logError("user not login");
            onEmailManageFailed("user not login", callback);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", LeyoGameServerLogin.getInstance().getUid());
            jsonObject.put("user_id", LeyoGameServerLogin.getInstance().getUserId());
            // The mail id is the only field beyond the user identifiers.
            jsonObject.put("id", id);

            String key = RequestSecurity.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String nonce = RequestSecurity.newNonce();
            String signData = RequestSecurity.sign(nonce, key, timestamp);

            // The header request kind is the URL's last path segment, so ".../v2.Email/read" gives
            // "read" and ".../del" gives "del".
            HashMap<String, String> headerMap = RequestSecurity.buildHeaders(url.substring(url.lastIndexOf("/") + 1), signData, nonce, key, timestamp);
            String body = RequestSecurity.encryptBody(jsonObject.toString(), signData, nonce);
            HttpClient.getInstance(LeyoGameCore.getInstance().getActivity()).postJson(url, body, headerMap, new HttpClient.ResultCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    handleResponse(response);
                }

                public void handleResponse(String response) {
                    Logger.logInfo("LeyoEmail " + url.substring(url.lastIndexOf("/") + 1) + " onReqSuccess\n" + response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int status = jsonObject.getInt("status");
                        // Only status 200 with a verified signature counts as success. The
                        // response body is not decrypted, and the caller gets no data.
                        if (status == 200) {
                            if (!RequestSecurity.verifySign(jsonObject, nonce)) {
                                onEmailManageFailed("check sign fail", callback);
                                return;
                            }

                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            onEmailManageFailed(jsonObject.getString("message"), callback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onEmailManageFailed(e.getMessage(), callback);
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    // Transport failures are logged with the same path segment and passed on as
                    // the error message.
                    Logger.logError("LeyoEmailLogin " + url.substring(url.lastIndexOf("/") + 1) + " onReqFailed\n" + errorMsg);
                    onEmailManageFailed(errorMsg, callback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onEmailManageFailed(e.getMessage(), callback);
        }
    }

    /**
     * Failure path for read, receive and delete; a null callback drops the error.
     */
    private void onEmailManageFailed(String errorMsg, LeyoEmailManageCallback callback) {
        if (callback != null) {
            callback.onFailed(errorMsg);
        }
    }
}
