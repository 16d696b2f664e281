/*
 * Encrypts text with an RSA public key and returns Base64; decodePublicKey builds that key from
 * Base64-encoded X.509 SubjectPublicKeyInfo bytes. Text longer than one block is encrypted in
 * independent pieces whose ciphertexts are joined end to end.
 */
package com.vellalia.sdk.abroad.util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {
    public static String rsaEncrypt(String plainText, PublicKey key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] data = plainText.getBytes();
        int blockSize = cipher.getBlockSize();
        // The piece count rounds up: with a block size of 117, 250 bytes of text give 3 pieces of
        // 117, 117 and 16.
        int blocks = (int) Math.ceil((double) data.length / blockSize);
        byte[] result = new byte[0];
        // 分块加密后依次拼接
        for (int i = 0; i < blocks; i++) {
            int start = i * blockSize;
            int len = Math.min(blockSize, data.length - start);
            byte[] block = new byte[len];
            System.arraycopy(data, start, block, 0, len);
            // Each piece gets its own PKCS1 padding, so a receiver must split the output at the
            // modulus size and decrypt each part.
            byte[] encryptedBlock = cipher.doFinal(block);
            byte[] mergedResult = new byte[result.length + encryptedBlock.length];
            System.arraycopy(result, 0, mergedResult, 0, result.length);
            System.arraycopy(encryptedBlock, 0, mergedResult, result.length, encryptedBlock.length);
            result = mergedResult;
        }
        return Base64Util.encode(result);
    }

    public static PublicKey decodePublicKey(String publicKeyBase64) throws Exception {
        byte[] keyBytes = Base64Util.decode(publicKeyBase64);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }
}
