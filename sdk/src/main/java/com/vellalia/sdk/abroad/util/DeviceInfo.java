/*
 * Collects device and app details: the app's version name, the currency and country of the default
 * locale, and a browser user agent reduced to printable ASCII. Each method reads the system on
 * every call and caches nothing.
 */
package com.vellalia.sdk.abroad.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebSettings;

import java.util.Currency;
import java.util.Locale;

public class DeviceInfo {
    /**
     * Returns 1.0 when the package manager cannot find this app's own package.
     */
    public static String getVersionName(Activity activity) {
        String versionName = "1.0";
        PackageManager packageManager = activity.getPackageManager();

        try {
            PackageInfo info = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 通过 Currency.getInstance(Locale.getDefault()).getCurrencyCode() 获取当前区域的币种
     * Returns the ISO 4217 3-letter code for this currency. For example, the code for the US Dollar is USD.
     */
    public static String getCurrencyCode(){
        // Currency.getInstance throws IllegalArgumentException when the default locale's country
        // maps to no currency, for example a locale with no country set.
        return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
    }
    public static String getCountryCode(){
        // Two-letter region code such as US, or an empty string when the default locale has no
        // country.
        return Locale.getDefault().getCountry();
    }


    public static String getUserAgent(Context context) {
        String ua = null;
        // WebSettings.getDefaultUserAgent exists from API 17; below that, or if it throws
        // anything, the http.agent system property is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                ua = WebSettings.getDefaultUserAgent(context);
            } catch (Throwable e) {
                ua = System.getProperty("http.agent");
            }
        } else {
            ua = System.getProperty("http.agent");
        }

        // 非可打印 ASCII 字符转成 \\uXXXX 形式
        StringBuilder sb = new StringBuilder();
        if (ua != null) {
            for (int i = 0, length = ua.length(); i < length; i++) {
                char c = ua.charAt(i);
                if (c > '\u001F' && c < '\u007F') {
                    sb.append(c);
                } else {
                    sb.append(String.format("\\u%04x", (int) c));
                }

            }
        }
        return sb.toString();
    }
}
