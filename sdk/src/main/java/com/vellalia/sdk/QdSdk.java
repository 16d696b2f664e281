/*
 * Acts as one entry point for the game's native calls. It passes each request on to LeyoGameSDK
 * (login, remote params, redeem codes, server game data, mail, rating), LeyoPurchase (products,
 * payment, orders), ApplovinMaxAd (rewarded, interstitial and banner ads) and the analytics
 * helpers. The calls need an order: init(Application) turns on debug logging and analytics when
 * the activity is created, init(Activity, ...) stores the activity and starts the game SDK, and a
 * successful login starts in-app purchase setup. Two fields carry state between calls: mActivity,
 * used by login, review and onExit, and isPurchaseInit, which gates purchase.
 */
package com.vellalia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.callback.LeyoGameInitCallback;
import com.vellalia.sdk.abroad.email.callback.LeyoEmailInfoCallback;
import com.vellalia.sdk.abroad.email.callback.LeyoEmailManageCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoParamsCallback;
import com.vellalia.sdk.abroad.login.bean.LeyoLoginResult;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.abroad.purchase.LeyoPurchase;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayProductListCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseInitCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoQueryOrderCallback;
import com.vellalia.sdk.abroad.rating.RatingParam;
import com.vellalia.sdk.abroad.rating.callback.LeyoGooglePlayReviewListener;
import com.vellalia.sdk.abroad.rating.callback.LeyoRatingCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeSwitchCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoBannerAdCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoInterAdCallback;
import com.vellalia.sdk.af.AFUtil;
import com.vellalia.sdk.applovin.ApplovinMaxAd;
import com.vellalia.sdk.callback.RewardVideoCallback;
import com.vellalia.sdk.firebase.FirebaseUtil;
import com.vellalia.sdk.ta.ThinkingAnalyticsSDKUtil;

import java.util.List;

import org.json.JSONObject;

public class QdSdk {
    private static final String TAG = "LeyoGameSDK";

    /**
     * Set only by init(Activity, ...). It is null until then, and login and review hand it on as
     * it stands.
     */
    private Activity mActivity;

    /**
     * Becomes true only when the purchase setup started after a successful login reports success.
     * A failed setup leaves it false, and nothing in this class resets it.
     */
    private boolean isPurchaseInit = false;

    //查询订单
    private final int QUERY_ORDERS = 0;

    private LeyoQueryOrderCallback mLeyoQueryOrderCallback;

    /**
     * Runs on the main thread. A message whose what equals QUERY_ORDERS re-runs the order query
     * with the callback held in mLeyoQueryOrderCallback, and other messages are ignored.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == QUERY_ORDERS) {
                LeyoPurchase.getInstance().queryOrder(mLeyoQueryOrderCallback);
            }
        }
    };

    /**
     * Double-checked lazy creation: the second null test inside the lock stops two threads from
     * both building an instance. The volatile field below makes the finished object visible to
     * other threads.
     */
    public static QdSdk getInstance() {
        if (instance == null) {
            synchronized (QdSdk.class) {
                if (instance == null) {
                    instance = new QdSdk();
                }
            }
        }
        return instance;
    }

    private static volatile QdSdk instance;

    /**
     * Called from MainActivity.onCreate, before any activity-level setup. It starts AppsFlyer with
     * the application context and ThinkingAnalytics with the application itself.
     */
    public void init(Application application) {
        //设置log输出
        LeyoGameSDK.getInstance().setDebug(true);
        //初始化AppsFlyer
        AFUtil.initSDK(application.getApplicationContext());
        //初始化TA
        ThinkingAnalyticsSDKUtil.initSDK(application);
    }

    /**
     * Must run before login, review and onExit, because it stores the activity they use. Firebase
     * setup is called right after the SDK init call returns, without waiting for its callback.
     */
    public void init(Activity act, String businessId, LeyoGameInitCallback callback) {
        this.mActivity = act;
        //初始化SDK
        LeyoGameSDK.getInstance().initSDK(mActivity, Contants.LEYO_GAME_ABROAD_APPID, businessId, new LeyoGameInitCallback() {
            @Override
            public void onInitialized(boolean isSuccess) {
                // The caller hears the init result first. Ad setup then starts whether isSuccess
                // is true or false.
                callback.onInitialized(isSuccess);
                ApplovinMaxAd.getInstance().initSDK(mActivity);
            }
        });
        //初始化发送事件的sdk
        FirebaseUtil.initSDK(mActivity);

    }

    /**
     * type is parsed with Integer.parseInt, so "1" becomes 1, while a non-numeric string throws
     * NumberFormatException before any SDK call.
     */
    public void login(String type, LeyoLoginCallback callback) {
        LeyoGameSDK.getInstance().login(
                Integer.parseInt(type),
                new LeyoLoginCallback() {
                    @Override
                    public void onLoginSuccess(LeyoLoginResult result) {
                        //登录成功后初始化内购
                        LeyoPurchase.getInstance().initSDK(mActivity, new LeyoPurchaseInitCallback() {
                            @Override
                            public void onSuccess() {
                                isPurchaseInit = true;
                            }

                            @Override
                            public void onFailed(String err) {
                            }
                        });
                        // The game is told of success right after purchase setup is started, not
                        // after it finishes, so a purchase made at once can still find
                        // isPurchaseInit false.
                        callback.onLoginSuccess(result);
                    }

                    @Override
                    public void onLoginFailed(int code, String message) {
                        callback.onLoginFailed(code, message);
                    }
                });
    }

    public void getParams(LeyoParamsCallback callback) {
        // Remote params are always fetched for the fixed Contants.CHANNEL value.
        LeyoGameSDK.getInstance().getParams(Contants.CHANNEL, callback);
    }

    /**
     * 记录事件
     *
     * @param eventName   事件名称
     * @param eventValues 事件值
     */
    public void trackEvent(String eventName, org.json.JSONObject eventValues) {
        //触发TA事件上报
        ThinkingAnalyticsSDKUtil.track(eventName, eventValues);
    }

    /**
     * 自定义af事件
     *
     * @param eventName   af事件名称
     * @param eventValues af事件值
     */
    public void afLogEvent(String eventName, org.json.JSONObject eventValues) {
        //触发af自定义事件上报
        AFUtil.afLogEvent(eventName, eventValues);
    }

    /**
     * 设置默认传输的参数
     *
     * @param superpropertiesJSON 默认传输的参数
     */
    public void setSuperProperties(String superpropertiesJSON) {
        //设置默认属性
        ThinkingAnalyticsSDKUtil.setSuperProperties(superpropertiesJSON);
    }

    public void pullProductInfoList(List<String> productIds,
                                    LeyoGooglePayProductListCallback callback) {
        LeyoPurchase.getInstance().pullProductInfoList(productIds, callback);
    }

    public void purchase(String productId, Double price, LeyoPurchaseCallback callback) {
        // Until login has completed purchase setup, the payment is refused at once through
        // onPurchaseFailed and LeyoPurchase is never called. pullProductInfoList, queryOrder and
        // consume have no such check.
        if (!isPurchaseInit) {
            callback.onPurchaseFailed("SDK未初始化");
            return;
        }
        LeyoPurchase.getInstance().pay(productId, price, callback);
    }

    public void queryOrder(LeyoQueryOrderCallback callback) {
        LeyoPurchase.getInstance().queryOrder(callback);
    }

    public void consume(String orderId) {
        LeyoPurchase.getInstance().consume(orderId);
    }

    public void showRewardVideo(String maxRewardedID, RewardVideoCallback callback) {
        // The ad unit ID comes from the caller on each call. ApplovinMaxAd is set up only after
        // the game SDK init callback in init(Activity, ...).
        ApplovinMaxAd.getInstance().showReward(maxRewardedID, callback);
    }

    public void showInter(String maxInterstitialId, LeyoInterAdCallback callback) {
        ApplovinMaxAd.getInstance().showInter(maxInterstitialId, callback);
    }

    public void showBanner(String bannerAdId, LeyoBannerAdCallback callback) {
        ApplovinMaxAd.getInstance().showBanner(bannerAdId, callback);
    }

    public void hideBanner() {
        ApplovinMaxAd.getInstance().hideBanner();
    }

    public void redeemCodeSwitch(LeyoRedeemCodeSwitchCallback callback) {
        LeyoGameSDK.getInstance().redeemCodeSwitch(callback);
    }

    public void useRedeemCode(String code, LeyoRedeemCodeCallback callback) {
        LeyoGameSDK.getInstance().useRedeemCode(code,callback);
    }

    public void uploadGameData(String jsonInfo, LeyoGameServerDataUploadCallback callback) {
        LeyoGameSDK.getInstance().uploadGameData(jsonInfo, callback);
    }

    /**
     * Same as uploadGameData, but also sends a version string with the data.
     */
    public void uploadGameDataByVer(String jsonInfo, String version, LeyoGameServerDataUploadCallback callback) {
        LeyoGameSDK.getInstance().uploadGameDataByVer(jsonInfo, version, callback);
    }

    public void requestGameData(LeyoGameServerDataRequestCallback callback) {
        LeyoGameSDK.getInstance().requestGameData(callback);
    }

    public void deleteGameData(LeyoGameServerDataDeleteCallback callback) {
        LeyoGameSDK.getInstance().deleteGameData(callback);
    }

    /**
     * 获取邮件信息
     *
     * @param emailCallback 邮件回调
     */
    public void getEmailInfo(LeyoEmailInfoCallback emailCallback) {
        LeyoGameSDK.getInstance().getEmailInfo(emailCallback);
    }

    /**
     * 已读邮件
     *
     * @param mailId        邮件id
     * @param emailCallback 邮件回调
     */
    public void readEmail(String mailId, LeyoEmailManageCallback emailCallback) {
        // mailId arrives as text and is parsed to an int here, so "12" becomes 12. receiveEmail
        // and deleteEmail do the same, and a non-numeric ID throws NumberFormatException.
        LeyoGameSDK.getInstance().readEmail(Integer.parseInt(mailId), emailCallback);
    }

    /**
     * @param mailId        邮件id
     * @param emailCallback 邮件回调
     * @description 领取邮件
     */
    public void receiveEmail(String mailId, LeyoEmailManageCallback emailCallback) {
        LeyoGameSDK.getInstance().receiveEmail(Integer.parseInt(mailId), emailCallback);
    }

    /**
     * @param mailId        邮件id
     * @param emailCallback 邮件回调
     * @description 删除邮件
     */
    public void deleteEmail(String mailId, LeyoEmailManageCallback emailCallback) {
        LeyoGameSDK.getInstance().deleteEmail(Integer.parseInt(mailId), emailCallback);
    }

    /**
     * @param title   评分弹窗标题
     * @param message 评分弹窗内容
     * @description 评分功能
     */
    public void review(String title, String message) {
        // This uses the SDK's own rating view, not the real one, and its result callbacks do
        // nothing.
        RatingParam param = new RatingParam.Builder()
                .isShowRealRatingView(false)
                .setTitle(title)
                .setMessage(message)
                .setStarColor(Color.parseColor("#FFC107"))
                .build();
        // The rating view is shown over the activity stored by init(Activity, ...).
        LeyoGameSDK.getInstance().showRatingView(mActivity, param,
                new LeyoRatingCallback() {
                    @Override
                    public void onRatingResult(float ratingValue) {

                    }
                },
                new LeyoGooglePlayReviewListener() {
                    @Override
                    public void OnCompleteListener() {

                    }

                    @Override
                    public void OnErrorListener(String errorMessage) {

                    }
                });
    }

    /**
     * MainActivity sends every activity result here, and it is passed on to LeyoGameSDK without
     * filtering by request code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LeyoGameSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onResume(Activity act) {
    }

    public void onPause(Activity act) {
    }

    public void onDestroy(Activity act) {
    }

    /**
     * Finishes the stored activity if there is one, then System.exit(0) ends the whole process, so
     * nothing after this call runs.
     */
    public void onExit() {
        if (null != mActivity) {
            mActivity.finish();
        }
        System.exit(0);
    }
}
