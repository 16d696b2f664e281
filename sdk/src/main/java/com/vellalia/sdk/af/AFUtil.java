/*
 * Routes analytics events to the shared LeyoAppsFlyer instance through static methods. initSDK
 * must run first, because it stores the Context that afLogEvent passes with each event. Its init
 * callback ignores both success and error. The event helpers reshape their arguments before
 * forwarding: a null event map becomes an empty string, and a price in cents becomes decimal
 * units.
 */
package com.vellalia.sdk.af;

import android.content.Context;
import android.util.Log;

import com.vellalia.sdk.Contants;
import com.vellalia.sdk.abroad.appsflyer.LeyoAppsFlyer;
import com.vellalia.sdk.abroad.appsflyer.callback.LeyoAppsFlyerInitCallback;

import org.json.JSONObject;

public class AFUtil {

    private static Context mContext;
    private static String TAG = "system.out";

    public static void initSDK(Context context) {
        mContext = context;
        Log.v(TAG, "------->>>>>>>>AFUtil initSDK........... ");
        LeyoAppsFlyer.getInstance().initSDK(mContext, Contants.AF_DEV_KEY, new LeyoAppsFlyerInitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int i, String s) {
            }
        });
    }

    /**
     * A null eventValues is sent as an empty string; any other value is sent as its JSON text, for
     * example {"level":3}.
     */
    public static void afLogEvent(String eventName, JSONObject eventValues) {
        if (eventValues == null)
            LeyoAppsFlyer.getInstance().logEvent(mContext, eventName, "");
        else
            LeyoAppsFlyer.getInstance().logEvent(mContext, eventName, eventValues.toString());
    }

    private static String currencyCode;

    public static void loginEvent() {
        LeyoAppsFlyer.getInstance().loginEvent();
    }

    public static void purchaseEvent(String productId, String transactionId,
                                     String priceCents) {
        // Converts cents to units by floating-point division, so "1999" becomes 1999.0 / 100 and
        // is sent as "19.99". A null priceCents throws NullPointerException and non-numeric text
        // throws NumberFormatException, both from Double.parseDouble.
        LeyoAppsFlyer.getInstance().purchaseEvent(productId, transactionId, "" + Double.parseDouble(priceCents) / 100);
    }

    public static void rewardEvent(String revenue, String adId, String placementId) {
        LeyoAppsFlyer.getInstance().rewardEvent(revenue, adId, placementId);
    }

}
