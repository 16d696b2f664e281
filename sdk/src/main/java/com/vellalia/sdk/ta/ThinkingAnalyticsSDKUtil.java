/*
 * Wraps one ThinkingAnalytics instance held in a static field. initSDK builds it from the app id
 * and server URL constants, sets Channel as a super property and turns on automatic tracking of
 * install, start, end, screen view, click and crash events. setSuperProperties and track check
 * that field for null, so they do nothing until initSDK has run.
 */
package com.vellalia.sdk.ta;

import android.app.Application;
import android.text.TextUtils;

import cn.thinkingdata.analytics.TDConfig;
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK;

import com.vellalia.sdk.Contants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDKUtil {
    private static ThinkingAnalyticsSDK thinkingAnalyticsSDK;
    private static String TAG = "LeyoGameSDK";

    public static String distinctId;
    public static String accountId;

    public static void initSDK(Application application) {
        // Each further call to initSDK reassigns the static field with whatever sharedInstance
        // returns for this config.
        thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(TDConfig.getInstance(application,Contants.TA_APP_ID, Contants.TA_SERVER_URL));
        // Track logging is switched on unconditionally, whatever the build type.
        ThinkingAnalyticsSDK.enableTrackLog(true);
        try {
            JSONObject properties = new JSONObject();
            properties.put("Channel",Contants.CHANNEL);
            // If put throws, the exception is only printed and init goes on without the Channel
            // property.
            thinkingAnalyticsSDK.setSuperProperties(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        thinkingAnalyticsSDK.enableAutoTrack(eventTypeList);
    }

    // 向ta sdk添加callback字段
    public static void setSuperProperties(String callback){
        try {
            // Empty text or a missing instance skips the call, and malformed JSON is caught and
            // only printed.
            if (!TextUtils.isEmpty(callback) && null != thinkingAnalyticsSDK){
                JSONObject jsonObject = new JSONObject(callback);
                thinkingAnalyticsSDK.setSuperProperties(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 向ta sdk中上报事件及属性
    public static void track(String event, JSONObject property) {
        if (thinkingAnalyticsSDK != null) {
            thinkingAnalyticsSDK.track(event, property);
        }
    }

}
