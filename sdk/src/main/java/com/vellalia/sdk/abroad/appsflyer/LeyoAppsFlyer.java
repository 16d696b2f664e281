/*
 * Wraps the AppsFlyer library to start attribution tracking and to send analytics events for the
 * game. initSDK checks its inputs, stores the context in mContext, registers a conversion listener
 * through init, then calls start and passes start's result to the caller's callback. logEvent
 * turns a flat JSON string into event values and sends them under a name the caller chooses.
 * loginEvent, purchaseEvent and rewardEvent each send two events and do nothing while mContext is
 * null, so they depend on an earlier initSDK call that passed its checks. Their uid, userid and
 * appid values are read from LeyoGameServerLogin and LeyoGameCore at the moment of each call.
 */
package com.vellalia.sdk.abroad.appsflyer;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.vellalia.sdk.abroad.appsflyer.callback.LeyoAppsFlyerInitCallback;
import com.vellalia.sdk.abroad.core.LeyoGameCore;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LeyoAppsFlyer {
    private static LeyoAppsFlyer instance;
    /**
     * Returns the shared instance, creating it on the first call, so mContext set by initSDK is
     * seen by later event calls made through getInstance.
     */
    public static LeyoAppsFlyer getInstance() {
        if (instance == null) {
            synchronized (LeyoAppsFlyer.class) {
                instance = new LeyoAppsFlyer();
            }
        }
        return  instance;
    }

    /**
     * Set only by initSDK after its checks pass; loginEvent, purchaseEvent and rewardEvent return
     * early while it is null, but logEvent uses its own context argument instead.
     */
    private Context mContext;

    /**
     * Delegates to AppsFlyerLib; the returned ID is sent as "afid" in the login, purchase and
     * reward events.
     */
    public String getAppsFlyerId(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    /**
     * A null context or empty key logs an error and returns without calling initCallback, so the
     * caller gets no result at all in those cases; initCallback may be null, and otherwise it
     * hears only from start's listener, with either onSuccess or onError.
     */
    public void initSDK(Context context, String af_dev_key, final LeyoAppsFlyerInitCallback initCallback) {

        if(context == null){
            Logger.logError("LeyoAppsFlyer initSDK: context is null");
            return;
        }
        if(TextUtils.isEmpty(af_dev_key)){
            Logger.logError("LeyoAppsFlyer initSDK: af_dev_key is null");
            return;
        }

        // Stored before init and start run, so the event methods stop returning early even if
        // start later reports an error.
        mContext = context;
        Logger.logInfo("------->>>>>>>>LeyoAppsFlyer initSDK...........");

        // Conversion and attribution results are handled here only by logging failures; none of
        // them reach initCallback.
        AppsFlyerLib.getInstance().init(af_dev_key, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
            }

            @Override
            public void onConversionDataFail(String s) {
                Logger.logError("------->>>>>>>>LeyoAppsFlyer init onConversionDataFail........... " + s);

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
            }

            @Override
            public void onAttributionFailure(String s) {
                Logger.logError("------->>>>>>>>LeyoAppsFlyer init onAttributionFailure........... " + s);

            }
        }, mContext);

        // The same key is passed again; the outcome of this request is what the caller's callback
        // receives.
        AppsFlyerLib.getInstance().start(mContext, af_dev_key, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Logger.logInfo("------->>>>>>>>LeyoAppsFlyer start onSuccess........... ");
                if(initCallback != null){
                    initCallback.onSuccess();
                }
            }

            @Override
            public void onError(int i, String s) {
                Logger.logError("------->>>>>>>>LeyoAppsFlyer start onError...........code: " + i + " ,msg: " + s);
                if(initCallback != null){
                    initCallback.onError(i, s);
                }
            }
        });
    }

    /**
     * With null or empty eventJson the event is still sent, with an empty value map; mContext is
     * not checked here.
     */
    public void logEvent(Context context, final String eventName, String eventJson){
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();

            if(!TextUtils.isEmpty(eventJson)){
                // Malformed JSON throws JSONException here, before anything is sent, and the event
                // is dropped in the catch block.
                JSONObject object = new JSONObject(eventJson);
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString converts every value to text, so {"level":3,"win":true} is sent as
                    // level "3" and win "true"; a nested object is sent as its JSON text.
                    eventValue.put(key, object.optString(key));
                }
            }

            // Only failures are logged; a successful send has no effect here.
            AppsFlyerLib.getInstance().logEvent(context, eventName, eventValue, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(int i, String s) {
                    Logger.logError("------->>>>>>>>LeyoAppsFlyer logEvent " + eventName + " onError...........code: " + i + " ,msg: " + s);
                }
            });
        } catch (JSONException e) {
            // Only JSON parsing reaches this block; the event is not sent.
            e.printStackTrace();
            Logger.logError("------->>>>>>>>LeyoAppsFlyer logEvent Exception........... " + e.getMessage());
        }
    }

    /**
     * Builds one value map and sends it twice, as "af_login" and then "login"; call it after login
     * has set uid and userid, because the values are read now.
     */
    public void loginEvent() {
        if (mContext == null) {
            return;
        }
        Map<String, Object> eventValue = new HashMap<String, Object>();

        eventValue.put("uid", LeyoGameServerLogin.getInstance().getUid());
        eventValue.put("appid", LeyoGameCore.getInstance().getAppId());
        eventValue.put("userid", LeyoGameServerLogin.getInstance().getUserId());
        eventValue.put("afid", getAppsFlyerId(mContext));

        AppsFlyerLib.getInstance().logEvent(mContext, "af_login", eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Logger.logInfo("------->>>>>>>>LeyoAppsFlyer af_login onSuccess........... ");
            }

            @Override
            public void onError(int i, String s) {
                Logger.logError("------->>>>>>>>LeyoAppsFlyer af_login onError...........code: " + i + " ,msg: " + s);
            }
        });


        // Reuses the same map object as the af_login event above.
        AppsFlyerLib.getInstance().logEvent(mContext, "login", eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Logger.logInfo("------->>>>>>>>LeyoAppsFlyer loginEvent onSuccess........... ");
            }

            @Override
            public void onError(int i, String s) {
                Logger.logError("------->>>>>>>>LeyoAppsFlyer loginEvent onError...........code: " + i + " ,msg: " + s);
            }
        });
    }

    /**
     * Sends "af_purchase" with the four revenue fields, then "purchase_success" with renamed price
     * and currency keys plus the identity fields; price is passed on as the given string, and the
     * currency is fixed to USD.
     */
    public void purchaseEvent(String productId, String transactionId, String price) {
        if (mContext == null) {
            return;
        }
        Map<String, Object> eventValue = new HashMap<String, Object>();

        eventValue.put("af_currency", "USD");
        eventValue.put("af_revenue", price);
        eventValue.put("product_id", productId);
        eventValue.put("transaction_id", transactionId);
        AppsFlyerLib.getInstance().logEvent(mContext, "af_purchase", eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Logger.logInfo("------->>>>>>>>LeyoAppsFlyer af_purchase onSuccess........... ");
            }

            @Override
            public void onError(int i, String s) {
                Logger.logError("------->>>>>>>>LeyoAppsFlyer af_purchase onError...........code: " + i + " ,msg: " + s);
            }
        });

        // A separate map, so the af_-prefixed keys of the first event do not appear in this one.
        Map<String, Object> successEventValue = new HashMap<String, Object>();

        successEventValue.put("price", price);
        successEventValue.put("currency", "USD");
        successEventValue.put("product_id", productId);
        successEventValue.put("transaction_id", transactionId);
        successEventValue.put("uid", LeyoGameServerLogin.getInstance().getUid());
        successEventValue.put("appid", LeyoGameCore.getInstance().getAppId());
        successEventValue.put("userid", LeyoGameServerLogin.getInstance().getUserId());
        successEventValue.put("afid", getAppsFlyerId(mContext));


        AppsFlyerLib.getInstance().logEvent(mContext, "purchase_success", successEventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Logger.logInfo("------->>>>>>>>LeyoAppsFlyer purchaseEvent onSuccess........... ");
            }

            @Override
            public void onError(int i, String s) {
                Logger.logError("------->>>>>>>>LeyoAppsFlyer purchaseEvent onError...........code: " + i + " ,msg: " + s);
            }
        });

    }

    /**
     * revenue goes out as af_revenue in af_rv_ad_view and as ecpm in ads_success. Currency is
     * always USD.
     */
    public void rewardEvent(String revenue, String adId, String placementId) {

        // Returns without sending anything until initSDK has stored a context.
        if (mContext == null) {
            return;
        }
        // The first event carries only currency and revenue; adId and placementId go only into
        // ads_success, as ad_id and source_id.
        Map<String, Object> eventValue = new HashMap<String, Object>();

        eventValue.put("af_currency", "USD");
        eventValue.put("af_revenue", revenue);
        AppsFlyerLib.getInstance().logEvent(mContext, "af_rv_ad_view", eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                // This log text names af_ad_view for the af_rv_ad_view event, so search logs by
                // this label.
                Logger.logInfo("------->>>>>>>>LeyoAppsFlyer af_ad_view onSuccess........... ");
            }

            @Override
            public void onError(int i, String s) {
                Logger.logError("------->>>>>>>>LeyoAppsFlyer af_ad_view onError...........code: " + i + " ,msg: " + s);
            }
        });

        Map<String, Object> successEventValue = new HashMap<String, Object>();

        successEventValue.put("ecpm", revenue);
        successEventValue.put("ad_id", adId);
        successEventValue.put("source_id", placementId);
        successEventValue.put("currency", "USD");
        successEventValue.put("uid", LeyoGameServerLogin.getInstance().getUid());
        successEventValue.put("appid", LeyoGameCore.getInstance().getAppId());
        successEventValue.put("userid", LeyoGameServerLogin.getInstance().getUserId());
        successEventValue.put("afid", getAppsFlyerId(mContext));
        AppsFlyerLib.getInstance().logEvent(mContext, "ads_success", successEventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Logger.logInfo("------->>>>>>>>LeyoAppsFlyer rewardEvent onSuccess........... ");
            }

            @Override
            public void onError(int i, String s) {
                Logger.logError("------->>>>>>>>LeyoAppsFlyer rewardEvent onError...........code: " + i + " ,msg: " + s);
            }
        });
    }

    public void setDebugLog(boolean isDebug) {
        // Affects only the AppsFlyer library's logging, not Logger.
        AppsFlyerLib.getInstance().setDebugLog(isDebug);
    }
}
