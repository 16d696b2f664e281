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
import com.vellalia.sdk.abroad.util.Logger2;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Client for the game server's configs, parameter table and cloud save. Apart from the configs
 * fetch, every call checks SDK init and login first, then posts a signed, encrypted JSON body;
 * a status 200 reply is checked against its sign and decrypted.
 */
public class ConfigManager {

    private static final String HOST = "https://data.gamehost.example/api/";
    // 不带key的云存档接口使用的存档key
    private static final String DEFAULT_KEY = "default";

    private static ConfigManager instance;

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                instance = new ConfigManager();
            }
        }
        return instance;
    }

    private interface ReplyCallback {
        void onSuccess(JSONObject data) throws Exception;

        void onFailed(String errMsg);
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
            String key = RequestSecurity.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String nonce = RequestSecurity.newNonce();
            String signKey = RequestSecurity.sign(nonce, key, timestamp);

            JSONObject body = new JSONObject();
            body.put("nonce", nonce);
            body.put("key", key);
            body.put("timestamp", timestamp);
            body.put("package", activity.getPackageName());

            HashMap<String, String> headers = new HashMap<>();
            headers.put("X-LEYO-APP-ID", LeyoGameCore.getInstance().getAppId());
            headers.put("X-LEYO-VERSION", LeyoGameCore.getInstance().getSdkVersion());

            HttpClient.getInstance(activity).postJson(HOST + "v2.config/configs", body.toString(), headers,
                    replyHandler("configs", signKey, nonce, new ReplyCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            if (callback != null) {
                                callback.onSuccess(data.optString("public_key"), data.toString());
                            }
                        }

                        @Override
                        public void onFailed(String errMsg) {
                            if (callback != null) {
                                callback.onFailed(errMsg);
                            }
                        }
                    }));
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailed(e.getMessage());
            }
        }
    }

    /**
     * 获取参数表
     */
    public void getParams(String sdkType, final LeyoParamsCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("sdk_type", sdkType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        post("getParams", "v2.config/params", body, new ReplyCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                LeyoParams params = new LeyoParams(data.optString("param"), data.optString("information"),
                        data.optString("qq"), data.optString("email"));
                if (callback != null) {
                    callback.onSuccess(params);
                }
            }

            @Override
            public void onFailed(String errMsg) {
                if (callback != null) {
                    callback.onFailed(errMsg);
                }
            }
        });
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
        upload(DEFAULT_KEY, jsonData, ver, callback);
    }

    public void uploadGameData(String jsonData, String key, LeyoGameServerDataUploadCallback callback) {
        upload(key, jsonData, null, callback);
    }

    /**
     * 请求云存档
     */
    public void requestGameData(LeyoGameServerDataRequestCallback callback) {
        requestGameData(DEFAULT_KEY, callback);
    }

    public void requestGameData(String key, final LeyoGameServerDataRequestCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("key", key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        post("requestGameData", "v2.gameData/request", body, new ReplyCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                LeyoRequestDataBean bean = new LeyoRequestDataBean(data.optString("ver"), data.optLong("last_time"));
                if (callback != null) {
                    callback.onSuccess(data.optString("data"), bean);
                }
            }

            @Override
            public void onFailed(String errMsg) {
                if (callback != null) {
                    callback.onFailed(errMsg);
                }
            }
        });
    }

    /**
     * 删除云存档
     */
    public void deleteGameData(LeyoGameServerDataDeleteCallback callback) {
        deleteGameData(DEFAULT_KEY, callback);
    }

    public void deleteGameData(String key, final LeyoGameServerDataDeleteCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("key", key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        post("deleteGameData", "v2.gameData/delete", body, new ReplyCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(String errMsg) {
                if (callback != null) {
                    callback.onFailed(errMsg);
                }
            }
        });
    }

    /**
     * A null ver leaves the server's version as it is.
     */
    private void upload(String key, String jsonData, String ver, final LeyoGameServerDataUploadCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("key", key);
            body.put("data", jsonData);
            body.put("ver", ver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        post("uploadGameData", "v2.gameData/upload", body, new ReplyCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                if (callback != null) {
                    callback.onSuccess(new LeyoUploadDataBean(data.optLong("last_time")));
                }
            }

            @Override
            public void onFailed(String errMsg) {
                if (callback != null) {
                    callback.onFailed(errMsg);
                }
            }
        });
    }

    /**
     * Adds the user's ids to body and posts it to HOST + path, signed and encrypted.
     */
    private void post(String logTag, String path, JSONObject body, ReplyCallback callback) {
        if (!LeyoGameCore.getInstance().isInitialized()) {
            Logger2.logError("sdk not initialized");
            callback.onFailed("sdk not initialized");
            return;
        }
        if (!LeyoGameServerLogin.getInstance().isLoggedIn()) {
            Logger2.logError("user not login");
            callback.onFailed("user not login");
            return;
        }
        try {
            body.put("uid", LeyoGameServerLogin.getInstance().getUid());
            body.put("user_id", LeyoGameServerLogin.getInstance().getUserId());

            String key = RequestSecurity.randomString(16);
            long timestamp = System.currentTimeMillis() / 1000;
            String nonce = RequestSecurity.newNonce();
            String signKey = RequestSecurity.sign(nonce, key, timestamp);

            HashMap<String, String> headers = RequestSecurity.buildHeaders(logTag, signKey, nonce, key, timestamp);
            String encrypted = RequestSecurity.encryptBody(body.toString(), signKey, nonce);
            HttpClient.getInstance(LeyoGameCore.getInstance().getActivity()).postJson(HOST + path, encrypted, headers,
                    replyHandler(logTag, signKey, nonce, callback));
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailed(e.getMessage());
        }
    }

    private HttpClient.ResultCallback<String> replyHandler(final String logTag, final String signKey,
                                                           final String nonce, final ReplyCallback callback) {
        return new HttpClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    if (status != 200) {
                        callback.onFailed(json.optString("message"));
                        return;
                    }
                    if (!RequestSecurity.verifySign(json, nonce)) {
                        callback.onFailed("check sign fail");
                        return;
                    }
                    String decrypted = RequestSecurity.decryptData(json, signKey, nonce);
                    Logger2.logInfo("ConfigManager " + logTag + " decrypt\n" + decrypted);
                    callback.onSuccess(new JSONObject(decrypted));
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger2.logError("ConfigManager " + logTag + " Exception\n" + e.getMessage());
                    callback.onFailed(e.getMessage());
                }
            }

            @Override
            public void onFailure2(String error) {
                Logger2.logError("ConfigManager " + logTag + " onReqFailed\n" + error);
                callback.onFailed(error);
            }
        };
    }
}
