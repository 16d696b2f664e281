/*
 * Returns the device's Settings.Secure ANDROID_ID string, read through the given context's content
 * resolver.
 */
package com.vellalia.sdk.abroad.util;

import android.content.Context;
import android.provider.Settings;

public class AndroidIdUtil {
    public static String getAndroidId(Context context){
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
