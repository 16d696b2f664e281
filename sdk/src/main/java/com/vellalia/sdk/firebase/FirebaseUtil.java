/*
 * Forwards analytics events to the LeyoFirebase singleton. initSDK hands it the activity. An
 * AppLovin ad's revenue is reported as an ad_impression event in USD. logEvent sends a JSON object
 * as text.
 */
package com.vellalia.sdk.firebase;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.vellalia.sdk.abroad.firebase.LeyoFirebase;

import org.json.JSONObject;

public class FirebaseUtil {

    /**
     * Only initSDK sets this field, and no other method here reads it.
     */
    private static Activity mActivity;

    // 初始化SDK
    public static void initSDK(Activity activity) {
        mActivity = activity;
        LeyoFirebase.getInstance().initSDK(mActivity);
    }

    // 统计广告收益事件
    public static void totalAdsRevenueEvent(MaxAd ad){
        double revenue = ad.getRevenue();
        // All Applovin revenue is sent in USD
        Bundle params = new Bundle();
        params.putString("ad_platform", "appLovin");
        params.putString("ad_source", ad.getNetworkName());
        params.putString("ad_format", ad.getFormat().getLabel());
        params.putString("ad_unit_name", ad.getAdUnitId());
        // Revenue is stored as a double under value and always paired with the fixed USD currency
        // below.
        params.putDouble("value", revenue);
        params.putString("currency", "USD");

        // Log ad value
        LeyoFirebase.getInstance().getFirebaseAnalytics().logEvent("ad_impression",params);
    }


    // 日志记录
    public static void logEvent(String key, JSONObject value) {
        // A null object is still logged, with an empty string as its value, rather than skipped.
        if (value == null) {
            LeyoFirebase.getInstance().logEvent(key, "");
        } else {
            LeyoFirebase.getInstance().logEvent(key, value.toString());
        }
    }


}
