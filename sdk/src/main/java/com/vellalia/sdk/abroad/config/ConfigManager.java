/*
 * Talks to the game server for its config and public key, the parameter table and keyed cloud
 * saves. Every public call except fetchConfigs goes through post, which checks init and login,
 * adds the user's ids, makes a fresh key, nonce and sign, and sends the body encrypted.
 * replyHandler then checks status and sign and decrypts with that same sign and nonce, and only
 * then does the decoded JSON reach the caller's callback. Saves given no key use DEFAULT_KEY, and
 * failures are reported through the callback's onFailed with a message.
 */
package com.vellalia.sdk.abroad.config;

import android.app.Activity;

import com.vellalia.sdk.abroad.core.LeyoGameCore;
import com.vellalia.sdk.abroad.gameData.bean.LeyoParams;
import com.vellalia.sdk.abroad.gameData.bean.LeyoRequestDataBean;
import com.vellalia.sdk.abroad.gameData.bean.LeyoUploadDataBean;
import com.vellalia.sdk.abroad.gameData.callback.LeyoConfigsCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoParamsCallback;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.network.HttpClient;
import com.vellalia.sdk.abroad.network.RequestSecurity;
import com.vellalia.sdk.abroad.util.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the game server's configs, parameter table and cloud save. Apart from the configs
 * fetch, every call checks SDK init and login first, then posts a signed, encrypted JSON body;
 * a status 200 reply is checked against its sign and decrypted.
 */
public class ConfigManager {

    /**
     * Base address; each call appends its own path, as in HOST + "v2.gameData/upload".
     */
    private static final String HOST = "https://data.gamehost.example/api/";
    // 不带key的云存档接口使用的存档key
    private static final String DEFAULT_KEY = "default";

    private static ConfigManager instance;

    /**
     * Created on the first call and then returned on every later one.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                instance = new ConfigManager();
            }
        }
        return instance;
    }

    /**
     * Success step for a decoded reply; it may throw, and replyHandler turns any throw into
     * onFailed with the exception's message.
     */
    private interface ReplyCallback {
        void onSuccess(JSONObject data) throws Exception;
    }

    /**
     * Lets each public callback's onFailed be passed in as a method reference.
     */
    private interface FailureCallback {
        void onFailed(String error);
    }

    /**
     * 获取配置(服务器公钥)
     * <p>
     * Runs during init, before the server's RSA key is known, so the request carries its nonce and
     * key in plain text instead of the X-LEYO-AUTH header. The reply is still signed and encrypted
     * with the salted sign of them, which only the game server can make.
     */
    public void fetchConfigs(Activity activity, final LeyoConfigsCallback callback) {
        try {
            // The 16-character random key, the timestamp in seconds and the nonce feed sign;
            // replyHandler uses the resulting signKey and nonce to check and decrypt the reply,
            // and each call makes a new set.
            String key = RequestSecurity.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String nonce = RequestSecurity.newNonce();
            String signKey = RequestSecurity.sign(nonce, key, timestamp);

            // Unlike post, this body goes out as plain JSON and carries no uid, and no login check
            // runs, so the call works before login.
            JSONObject body = new JSONObject();
            body.put("nonce", nonce);
            body.put("key", key);
            body.put("timestamp", timestamp);
            body.put("package", activity.getPackageName());

            HashMap<String, String> headers = new HashMap<>();
            // Only the app id and SDK version are sent as headers; buildHeaders is not used for
            // this request.
            headers.put("X-LEYO-APP-ID", LeyoGameCore.getInstance().getAppId());
            headers.put("X-LEYO-VERSION", LeyoGameCore.getInstance().getSdkVersion());

            // On success the callback gets public_key, or an empty string if the reply lacks it,
            // plus the whole decrypted JSON as text.
            HttpClient.getInstance(activity).postJson(HOST + "v2.config/configs", body.toString(), headers,
                    replyHandler("configs", signKey, nonce,
                            data -> callback.onSuccess(data.optString("public_key"), data.toString()),
                            callback::onFailed));
        } catch (Exception e) {
            e.printStackTrace();
            // Errors while building or sending are reported at once, and getMessage may be null.
            callback.onFailed(e.getMessage());
        }
    }

    /**
     * 获取参数表
     */
    public void getParams(String sdkType, final LeyoParamsCallback callback) {
        // Fields missing from the reply reach LeyoParams as empty strings, because optString
        // returns "" for them.
        post("getParams", "v2.config/params", put(new JSONObject(), "sdk_type", sdkType),
                data -> callback.onSuccess(new LeyoParams(data.optString("param"), data.optString("information"),
                        data.optString("qq"), data.optString("email"))),
                callback::onFailed);
    }

    /**
     * 上传云存档
     */
    public void uploadGameData(String jsonData, LeyoGameServerDataUploadCallback callback) {
        upload(DEFAULT_KEY, jsonData, null, callback);
    }

    /**
     * 上传指定版本的云存档
     */
    public void uploadGameDataByVer(String jsonData, String ver, LeyoGameServerDataUploadCallback callback) {
        // Same as uploadGameData, but the body also carries ver.
        upload(DEFAULT_KEY, jsonData, ver, callback);
    }

    public void uploadGameData(String jsonData, String key, LeyoGameServerDataUploadCallback callback) {
        // Writes to the named save slot; ver stays null, so no ver field is sent.
        upload(key, jsonData, null, callback);
    }

    /**
     * 请求云存档
     */
    public void requestGameData(LeyoGameServerDataRequestCallback callback) {
        requestGameData(DEFAULT_KEY, callback);
    }

    public void requestGameData(String key, final LeyoGameServerDataRequestCallback callback) {
        // The save comes back as the data string with its ver and last_time; a missing last_time
        // gives 0.
        post("requestGameData", "v2.gameData/request", put(new JSONObject(), "key", key),
                data -> callback.onSuccess(data.optString("data"),
                        new LeyoRequestDataBean(data.optString("ver"), data.optLong("last_time"))),
                callback::onFailed);
    }

    /**
     * 删除云存档
     */
    public void deleteGameData(LeyoGameServerDataDeleteCallback callback) {
        deleteGameData(DEFAULT_KEY, callback);
    }

    public void deleteGameData(String key, final LeyoGameServerDataDeleteCallback callback) {
        // The reply's content is ignored, but it must still pass the status, sign and decrypt
        // checks before onSuccess runs.
        post("deleteGameData", "v2.gameData/delete", put(new JSONObject(), "key", key),
                data -> callback.onSuccess(), callback::onFailed);
    }

    /**
     * A null ver leaves the server's version as it is.
     */
    private void upload(String key, String jsonData, String ver, final LeyoGameServerDataUploadCallback callback) {
        // When ver is null, JSONObject.put removes the name, so the body holds only key and data,
        // as in {"key":"default","data":"..."}.
        JSONObject body = put(put(put(new JSONObject(), "key", key), "data", jsonData), "ver", ver);
        // last_time from the reply is passed on, or 0 when it is absent.
        post("uploadGameData", "v2.gameData/upload", body,
                data -> callback.onSuccess(new LeyoUploadDataBean(data.optLong("last_time"))),
                callback::onFailed);
    }

    /**
     * Wraps the checked JSONException in an unchecked one, so several puts can be chained inside
     * one expression.
     */
    private static JSONObject put(JSONObject json, String name, String value) {
        try {
            return json.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Adds the user's ids to body and posts it to HOST + path, signed and encrypted.
     */
    private void post(String logTag, String path, JSONObject body, ReplyCallback onData, FailureCallback onFailed) {
        // Both checks report on the calling thread before anything is sent. Init is checked first,
        // so an SDK that is not initialized reports that message even when the user is also logged
        // out.
        if (!LeyoGameCore.getInstance().isInitialized()) {
            Logger.logError("sdk not initialized");
            onFailed.onFailed("sdk not initialized");
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLoggedIn()) {
            Logger.logError("user not login");
            onFailed.onFailed("user not login");
            return;
        }
        try {
            // The ids are written into the caller's body and replace any uid or user_id already
            // there.
            body.put("uid", LeyoGameServerLogin.getInstance().getUid());
            body.put("user_id", LeyoGameServerLogin.getInstance().getUserId());

            String key = RequestSecurity.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String nonce = RequestSecurity.newNonce();
            // This key, nonce and timestamp make a signKey for this request only; the same signKey
            // and nonce encrypt the body here and later check and decrypt the reply.
            String signKey = RequestSecurity.sign(nonce, key, timestamp);

            HashMap<String, String> headers = RequestSecurity.buildHeaders(logTag, signKey, nonce, key, timestamp);
            String encrypted = RequestSecurity.encryptBody(body.toString(), signKey, nonce);
            // The activity from LeyoGameCore serves as the HttpClient context here, while
            // fetchConfigs uses its own activity argument.
            HttpClient.getInstance(LeyoGameCore.getInstance().getActivity()).postJson(HOST + path, encrypted, headers,
                    replyHandler(logTag, signKey, nonce, onData, onFailed));
        } catch (Exception e) {
            e.printStackTrace();
            onFailed.onFailed(e.getMessage());
        }
    }

    private HttpClient.ResultCallback<String> replyHandler(final String logTag, final String signKey, final String nonce,
                                                           final ReplyCallback onData, final FailureCallback onFailed) {
        return new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Order matters: a non-200 status fails with the server's message before the
                    // sign is checked, and the sign must pass before decrypting. A missing status
                    // makes getInt throw, which lands in the catch.
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    if (status != 200) {
                        onFailed.onFailed(json.optString("message"));
                        return;
                    }
                    if (!RequestSecurity.verifySign(json, nonce)) {
                        onFailed.onFailed("check sign fail");
                        return;
                    }
                    // Decryption uses the signKey and nonce captured when this handler was made,
                    // so each handler belongs to exactly one request.
                    String decrypted = RequestSecurity.decryptData(json, signKey, nonce);
                    Logger.logInfo("ConfigManager " + logTag + " decrypt\n" + decrypted);
                    onData.onSuccess(new JSONObject(decrypted));
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError("ConfigManager " + logTag + " Exception\n" + e.getMessage());
                    // Exceptions from parsing, from the checks, from decryption and from onData
                    // itself all end here, so onFailed can follow an onData that threw partway
                    // through.
                    onFailed.onFailed(e.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                Logger.logError("ConfigManager " + logTag + " onReqFailed\n" + error);
                // Transport failures are logged and passed on with HttpClient's text unchanged.
                onFailed.onFailed(error);
            }
        };
    }
}
