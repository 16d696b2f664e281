/*
 * Converts bytes to and from standard padded Base64 with java.util.Base64; decode throws
 * IllegalArgumentException on invalid text.
 */
package com.vellalia.sdk.abroad.util;

import java.util.Base64;

public class Base64Util {

    public static String encode(byte[] input) {
        return Base64.getEncoder().encodeToString(input);
    }

    public static byte[] decode(String encodedString) {
        return Base64.getDecoder().decode(encodedString);
    }
}
