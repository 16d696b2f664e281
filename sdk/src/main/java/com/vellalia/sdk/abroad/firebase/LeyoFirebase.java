/*
 * Reports game events and ad revenue to Firebase Analytics through one shared instance; initSDK
 * must run first, or sends are dropped with an error log. Each ad impression is sent at once and
 * also added to a running total kept through SpCache. Once that total reaches 0.01 it is sent as a
 * second event and reset. Free-form events arrive as a JSON object string whose top-level entries
 * become string parameters.
 */
package com.vellalia.sdk.abroad.firebase;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.vellalia.sdk.abroad.util.Logger;
import com.vellalia.sdk.abroad.util.SpCache;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * fireBase 事件上报
 */
public class LeyoFirebase {
    //**************************************************************************************************************************
    //************************************************************ 单例 ********************************************************
    //**************************************************************************************************************************

    private Activity mActivity;
    /**
     * Created on the first getInstance call and reused afterwards, so the FirebaseAnalytics set by
     * initSDK is shared by all callers.
     */
    private static LeyoFirebase instance;


    public static LeyoFirebase getInstance() {
        if (instance == null) {
            synchronized (LeyoFirebase.class) {
                instance = new LeyoFirebase();
            }
        }
        return instance;
    }

    //**************************************************************************************************************************
    //************************************************************ 实现 ********************************************************
    //**************************************************************************************************************************
    private void LogTaichiTroasFirebaseAdRevenueEvent( String revenueEventName, double impressionValue) {

        // Null until initSDK runs; in that case nothing is sent, and an error is logged if Logger
        // is enabled.
        if (mFirebaseAnalytics != null) {
            // 创建一个 Bundle 对象，用于存储事件相关的参数
            Bundle bundle = new Bundle();

// 在这里，我们指定了一个名为 "value" 的参数，代表广告的收入金额，并且指定了货币类型
            bundle.putDouble("value", impressionValue);


// 默认币种
            bundle.putString("currency", "USD");

// 调用 logEvent 方法将广告收入事件发送到 Firebase Analytics
// 第一个参数是事件的自定义名称，第二个参数是包含事件相关参数的 Bundle 对象
            Logger.logInfo("------->>>>>>>>Firebase adRevenueEvent..........." +
                    "event: "+revenueEventName+ " ,bundle: "+bundle.toString());
            mFirebaseAnalytics.logEvent(revenueEventName,bundle);

        }else {
            Logger.logError("Firebase SDK 未初始化");
        }

    }

    /**
     * Set only by initSDK; each sending method checks it for null.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    //广告收入事件上报
    public void adsRevenueEvent(Activity a, double impressionValue) {

        //单次广告价值上报
        LogTaichiTroasFirebaseAdRevenueEvent("Ad_Impression_Revenue", impressionValue);


        // 批量广告价值上报[单次广告价值累计上报],累计到阈值之后广播批量事件后清零
        //累计的值保存在本地 SharedPreferences 中
        double cacheTotalAdRevenueThreshold = 0.01;

        //当次累加之后的Values value
        float currentAccumulation = (float) (SpCache.getFloat(a,"TaichiTroasCache")+impressionValue);


        // Example: a stored 0.004 plus 0.003 gives 0.007, which is below 0.01, so it is saved. A
        // next 0.005 gives 0.012, which is sent as Total_Ads_Revenue_001 and resets the store to
        // 0. The total is kept as a float, and it is saved or reset whether or not Firebase is
        // initialised.
        if (currentAccumulation>=cacheTotalAdRevenueThreshold) {
            //广播广告聚合事件
            LogTaichiTroasFirebaseAdRevenueEvent("Total_Ads_Revenue_001", currentAccumulation);
            //重置本地持久化 本地累计的Values 为 0.0
            SpCache.putFloat(a,"TaichiTroasCache",0.0f);
        }else {
            //持久化本地状态 本地累计的Values
            SpCache.putFloat(a,"TaichiTroasCache",currentAccumulation);

        }

    }


    public FirebaseAnalytics getFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }


    /**
     * Firebase 初始化
     **/
    public void initSDK(Activity activity) {
        mActivity = activity;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);

    }




    /**
     * Every JSON value is put as a string via optString, so numbers become their text and nested
     * objects become JSON text; a null or empty json sends an empty Bundle.
     */
    public void logEvent(String eventName, String json) {
        if (mFirebaseAnalytics != null) {
            Bundle bundle = null;
            try {
                bundle = new Bundle();
                if (!TextUtils.isEmpty(json)) {
                    JSONObject jsonObject = new JSONObject(json);
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        bundle.putString(key, jsonObject.optString(key));
                    }
                }

                mFirebaseAnalytics.logEvent(eventName, bundle);
            } catch (JSONException e) {
                // Malformed JSON ends here: the trace is printed and no event is sent.
                e.printStackTrace();
            }
        }else {
            Logger.logError("Firebase SDK 未初始化");
        }
    }



}
