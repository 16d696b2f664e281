/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying ciphertext as
 * Base64 text through Base64Util. Encrypt and decrypt with the same key and IV round-trip a UTF-8
 * string.
 */
package com.vellalia.sdk.abroad.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密
 * 算法: AES/CBC/PKCS5Padding
 **/
public class AesCipher {
    public static String decrypt(String msg, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key string's bytes in the platform default charset become the raw AES key, so they
        // must number 16, 24 or 32 or init throws.
        SecretKey secretKey = new SecretKeySpec(key.getBytes(), "AES");
        // CBC needs a 16-byte IV, so iv must encode to exactly 16 bytes.
        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
        // Invalid Base64 throws here, and a wrong key or IV usually fails the padding check in
        // doFinal; both reach the caller as exceptions.
        byte[] decode = Base64Util.decode(msg);
        byte[] result = cipher.doFinal(decode);
        return new String(result, "UTF-8");
    }

    /**
     * <p>
     * AES使用CBC模式和String类型加密数据 对于数据的填充采用PKCS5Padding
     * </p>
     *
     * @param data 源数据
     * @param key  加密密钥
     * @param iv   向量
     * @return 加密后的数据 返回String类型
     * @throws Exception 加密过程中的异常信息
     */
    public static String encrypt(String data, String key, String iv)
            throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKey secretKey = new SecretKeySpec(key.getBytes(), "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
        byte[] result = cipher.doFinal(data.getBytes("UTF-8"));
        return Base64Util.encode(result);
    }
}
