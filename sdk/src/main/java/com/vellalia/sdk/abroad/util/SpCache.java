/*
 * Stores single values in SharedPreferences, giving each key its own private file named after the
 * key. A null Activity skips writes and makes reads return a default.
 */
package com.vellalia.sdk.abroad.util;

import android.app.Activity;
import android.content.Context;

public class SpCache {
    public static void putString(Activity a, String k, String v) {
        if (a!=null) {
            a.getSharedPreferences(k, Context.MODE_PRIVATE).edit().putString(k, v).apply();
        }
    }

    public static String getString(Activity a, String k) {
        if (a==null) {
            // A null Activity gives an empty string, while a missing key gives null, so callers
            // must handle both.
            return "";
        }
        return a.getSharedPreferences(k, Context.MODE_PRIVATE)
                //默认获取数据 null
                .getString(k,null);
    }

    public static void putFloat(Activity a, String k, float v) {
        if (a!=null) {
            a.getSharedPreferences(k, Context.MODE_PRIVATE).edit().putFloat(k, v).apply();
        }

    }

    public static float getFloat(Activity a, String k) {
        if (a==null) {
            return 0.0f;
        }
        return a.getSharedPreferences(k, Context.MODE_PRIVATE)
                //默认获取数据 0.0
                .getFloat(k,0.0f);
    }

    public static void putDouble(Activity a, String k, double v) {
        if (a!=null) {
            // Stored as the raw 64-bit pattern in a long, since SharedPreferences has no double
            // type; a missing key's 0 bits read back as 0.0.
            a.getSharedPreferences(k, Context.MODE_PRIVATE).edit().putLong(k, Double.doubleToRawLongBits(v)).apply();
        }

    }

    public static double getDouble(Activity a, String k) {
        if (a==null) {
            return 0.0f;
        }
        return Double.longBitsToDouble(a.getSharedPreferences(k, Context.MODE_PRIVATE)
                .getLong(k,0));
    }
}
