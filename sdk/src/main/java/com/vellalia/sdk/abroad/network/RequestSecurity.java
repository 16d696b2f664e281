/*
 * Supplies the signing, encryption and header pieces that wrap a request and check its reply. A
 * caller picks a random key and nonce, derives the body key with sign, builds headers that carry
 * that key RSA-encrypted, and encrypts the body with encryptBody. On reply it checks verifySign
 * before calling decryptData. All state is static: the debug flag, the salt appended to every MD5
 * input, and the log tag. buildHeaders sets that tag and the later encryptBody and decryptData
 * logs reuse it, so buildHeaders runs first for each request.
 */
package com.vellalia.sdk.abroad.network;

import android.util.Log;

import com.vellalia.sdk.abroad.core.LeyoGameCore;
import com.vellalia.sdk.abroad.util.AesCipher;
import com.vellalia.sdk.abroad.util.Base64Util;
import com.vellalia.sdk.abroad.util.Md5Util;
import com.vellalia.sdk.abroad.util.RsaUtil;

import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSecurity {
    private static boolean debug;

    private static String logTag;

    /**
     * Appended last in both sign and verifySign; stays empty until setSignSalt runs.
     */
    private static String signSalt = "";

    public static void setDebug(boolean debug) {
        RequestSecurity.debug = debug;
    }

    public static void setSignSalt(String salt) {
        RequestSecurity.signSalt = salt;
    }

    /**
     * md5（appid + nonce + body + timestamp + sdkVersion + signSalt ）
     * 这些字符串直接拼，不用加任何其他字符
     */
    public static String sign(
            String nonce,
            String body,
            long timestamp
    ) {
        // The timestamp is appended as its decimal digits, in the seconds the callers pass.
        String raw =
                LeyoGameCore.getInstance().getAppId()
                        + nonce
                        + body
                        + timestamp
                        + LeyoGameCore.getInstance().getSdkVersion()
                        + signSalt;

        return Md5Util.md5(raw);
    }

    /**
     * body 加密
     */
    public static String encryptBody(
            String raw,
            String signKey,
            String signIv
    ) throws Exception {

        if (debug) {
            logChunked(logTag + " body: \n" + raw);
        }
        JSONObject jsonObject = new JSONObject();
        // Output is a one-field JSON object, {"encrypted_data": cipher text}, the same shape
        // decryptData reads back from a reply's data object.
        jsonObject.put("encrypted_data", AesCipher.encrypt(raw, signKey, signIv));
        return jsonObject.toString();
    }

    /**
     * 解密返回 data
     */
    public static String decryptData(
            JSONObject json,
            String signKey,
            String signIv
    ) throws Exception {
        // Throws JSONException if data is missing or is not an object; callers catch it as a
        // general failure.
        JSONObject dataObject = json.getJSONObject("data");
        String result = AesCipher.decrypt(
                dataObject.getString("encrypted_data"),
                signKey,
                signIv
        );
        if (debug) {
            logChunked(logTag + " decryptData: \n" + result);
        }
        return result;
    }

    /**
     * 验签接口返回
     */
    public static boolean verifySign(
            JSONObject json,
            String signIv
    ) throws JSONException {
        String data = json.getString("data");
        long timestamp = json.getLong("timestamp");
        String sign = json.getString("sign");

        // Both times are Unix seconds, and a reply more than 60 seconds off in either direction
        // fails: with now 1000, a timestamp of 1061 gives 61 and returns false, while 1060 passes.
        long now = System.currentTimeMillis() / 1000;
        if (Math.abs(now - timestamp) > 60) {
            return false;
        }

        // Same layout as sign, with signIv in the nonce slot and the reply's data text in the body
        // slot.
        String expected = Md5Util.md5(
                LeyoGameCore.getInstance().getAppId()
                        + signIv
                        + data
                        + timestamp
                        + LeyoGameCore.getInstance().getSdkVersion()
                        + signSalt
        );
        return sign.equals(expected);
    }

    /**
     * Also sets the shared log tag as a side effect; X-LEYO-AUTH carries the body key only in
     * RSA-encrypted form.
     */
    public static HashMap<String, String> buildHeaders(String logTag, String signKey, String signIv, String key, long timestamp) throws Exception {
        RequestSecurity.logTag = logTag;
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-LEYO-APP-ID", LeyoGameCore.getInstance().getAppId());
        headers.put("X-LEYO-VERSION", LeyoGameCore.getInstance().getSdkVersion());
        headers.put("X-LEYO-AUTH", buildAuthToken(signKey, signIv, key, timestamp));
        headers.put("Content-Type", "application/json");
        if (debug) {
            logChunked("===============================================" + logTag + "=============================================");
            StringBuilder headerStrBuffer = new StringBuilder();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String k = entry.getKey();
                String v = entry.getValue();
                headerStrBuffer.append("[").append(k).append(" , ").append(v).append("]\n");
            }
            logChunked(logTag + " headers: \n" + headerStrBuffer);
        }
        return headers;
    }

    /**
     * Produces four parts joined by double underscores: the RSA-encrypted signKey, Base64 of
     * signIv, the plain key and the timestamp. The stored public key is Base64-decoded into text,
     * which RsaUtil then parses. Any encoding or key error propagates to the caller's catch.
     */
    private static String buildAuthToken(
            String signKey,
            String signIv,
            String key,
            long timestamp
    ) throws Exception {

        //1. 解码 Base64
        byte[] byteArray = Base64Util.decode(LeyoGameCore.getInstance().getPublicKey());

        //2. 转为 rsaPublicKey
        PublicKey rsaPublicKey = RsaUtil.decodePublicKey(new String(byteArray, "UTF-8"));

        //3. RSA(signKey)
        String encryptedKey = RsaUtil.rsaEncrypt(signKey, rsaPublicKey);

        //4. base64(signIv)
        String encodedIv = Base64Util.encode(signIv.getBytes("UTF-8"));

        //5. 拼接 token
        return encryptedKey
                + "__"
                + encodedIv
                + "__"
                + key
                + "__"
                + timestamp;
    }

    /**
     * Each character is drawn independently and uniformly from 62 letters and digits by
     * SecureRandom; a length of 0 yields an empty string, and a negative length throws from the
     * StringBuilder constructor.
     */
    public static String randomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder(length);
        SecureRandom rnd = new SecureRandom();

        for (int i = 0; i < length; i++) {
            sb.append(str.charAt(rnd.nextInt(str.length())));
        }
        return sb.toString();
    }

    /**
     * The callers use this 16-character value as the cipher IV and put it in the signed fields of
     * both request and reply.
     */
    public static String newNonce() {
        return randomString(16);
    }


    private static void logChunked(String message) {
        String TAG = "LeyoGameSDK";
        // Splits into chunks of 2001 characters: a 4500-character message logs as 2001, 2001 and
        // 498 characters, each wrapped in begin and end markers.
        int MAX_LEN = 2001;
        while (message.length() > MAX_LEN) {
            Log.v(TAG, "Begin------->>>>>>>>" +
                    message.substring(0, MAX_LEN) + "\n" +
                    "<<<<<<<<----------End"
            );
            message = message.substring(MAX_LEN);
        }
        Log.v(TAG, "Begin------->>>>>>>>" +
                message + "\n" +
                "<<<<<<<<----------End"
        );
    }

}
