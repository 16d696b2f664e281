/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters, or an empty string for null
 * or empty input.
 */
package com.vellalia.sdk.abroad.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String md5(String value) {
        if (TextUtils.isEmpty(value))
            return "";
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, UTF-8 on Android.
            byte[] byteArray = value.getBytes();
            byte[] md5Bytes = md.digest(byteArray);
            String returnStr = "";
            for (byte md5Byte : md5Bytes) {
                // Masking with 0xFF turns a negative byte such as -1 into 255 (ff). One-digit
                // results, such as a for 0x0a, get a leading zero, so each byte takes two
                // characters.
                String str = Integer.toHexString(0xFF
                        & md5Byte);
                if (str.length() == 1) {
                    returnStr += ("0" + str);
                } else {
                    returnStr += str;
                }
            }
            return returnStr;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
