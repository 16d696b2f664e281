/*
 * Builds a signed, encrypted server reply by hand and checks that RequestSecurity accepts it and
 * decrypts its payload. It then checks three refusals, each with one part changed: a wrong sign, a
 * different nonce, and a timestamp 61 s old.
 */
package com.vellalia.sdk.abroad.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vellalia.sdk.SdkTestBase;
import com.vellalia.sdk.abroad.core.LeyoGameCore;
import com.vellalia.sdk.abroad.util.AesCipher;
import com.vellalia.sdk.abroad.util.Md5Util;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The reply rules every server call rests on: the sign covers the data as org.json writes it, and
 * a reply more than 60 s off the device's clock is refused whatever its sign.
 */
public class RequestSecurityTest extends SdkTestBase {

    /**
     * The sign is the MD5 of app id, iv, the data object as its toString writes it, timestamp, SDK
     * version and game id, joined in that order; verifySign passing on it shows RequestSecurity
     * joins them the same way.
     */
    private JSONObject reply(String signKey, String iv, long timestamp, String payload) throws Exception {
        JSONObject data = new JSONObject().put("encrypted_data", AesCipher.encrypt(payload, signKey, iv));
        LeyoGameCore core = LeyoGameCore.getInstance();
        String sign = Md5Util.md5(core.getAppId() + iv + data + timestamp + core.getSdkVersion() + GAME_ID);
        return new JSONObject().put("status", 200).put("timestamp", timestamp).put("data", data).put("sign", sign);
    }

    @Test
    public void repliesAreCheckedBeforeTheyAreRead() throws Exception {
        initSdk();
        String iv = RequestSecurity.newNonce();
        String signKey = RequestSecurity.sign(iv, RequestSecurity.randomString(16), 1L);
        long now = System.currentTimeMillis() / 1000;

        JSONObject good = reply(signKey, iv, now, "{\"a\":\"b/c\"}");
        assertTrue(RequestSecurity.verifySign(good, iv));
        assertEquals("{\"a\":\"b/c\"}", RequestSecurity.decryptData(good, signKey, iv));

        assertFalse(RequestSecurity.verifySign(reply(signKey, iv, now, "{}").put("sign", "0"), iv));
        assertFalse(RequestSecurity.verifySign(good, RequestSecurity.newNonce()));
        // The sign here is freshly made and valid, so the refusal comes from the timestamp alone,
        // 61 s being one second past the limit.
        assertFalse(RequestSecurity.verifySign(reply(signKey, iv, now - 61, "{}"), iv));
    }
}
