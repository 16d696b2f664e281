/*
 * Bridges a Unity game to the QdSdk singleton through static methods: Unity calls in with the name
 * of a game object and a method, and each result is packed into a JSON string and sent back to
 * that object and method with UnityPlayer.UnitySendMessage. initSDK must run first, since it
 * stores the activity and sets the init flag that login checks. A login requested before init
 * finishes is saved in static fields and replayed from the init callback. A successful login
 * chains into a parameter fetch, which both completes the login reply and sets the review switch
 * that review reads later. Interstitial revenue is also kept in a static field shared by every
 * showInterAd call.
 */
package com.vellalia.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.ProductDetails;
import com.vellalia.sdk.abroad.callback.LeyoGameInitCallback;
import com.vellalia.sdk.abroad.email.callback.LeyoEmailInfoCallback;
import com.vellalia.sdk.abroad.email.callback.LeyoEmailManageCallback;
import com.vellalia.sdk.abroad.gameData.bean.LeyoParams;
import com.vellalia.sdk.abroad.gameData.bean.LeyoRequestDataBean;
import com.vellalia.sdk.abroad.gameData.bean.LeyoUploadDataBean;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoParamsCallback;
import com.vellalia.sdk.abroad.login.bean.LeyoLoginResult;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayProductListCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoQueryOrderCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeSwitchCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoBannerAdCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoInterAdCallback;
import com.vellalia.sdk.af.AFUtil;
import com.vellalia.sdk.callback.RewardVideoCallback;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so every caller in the process shares one set of flags, pending-login
 * values and stored revenue.
 */
public class LeyoBridgeUtil {

    private static String TAG = "LeyoGameSDK";

    /**
     * Set by initSDK and handed to QdSdk init; no other method here reads it.
     */
    private static Activity mActivity;

    /**
     * True only after the init callback reports success; login returns early while it is false.
     */
    private static boolean isInit = false;
    /**
     * Marks a login requested before init finished; the init callback replays that login when both
     * this flag and isInit are true.
     */
    private static boolean isCallLogin = false;
    /**
     * Parameters of the most recent login call, kept so the deferred replay from initSDK can use
     * them; a second call before init overwrites the first.
     */
    private static String mLoginType = "";
    /**
     * Returned by getChannel, and stays at this default until setChannel replaces it.
     */
    private static String mChannel  = "Google Play";
    private static String mLoginGM  = "";
    private static String mLoginFN  = "";
    /**
     * Revenue from the latest interstitial display, shared across showInterAd calls; later events
     * of that ad, and of any ad that fails before displaying, report this value.
     */
    private static double mInterRevenue = 0.00;
    /**
     * Review switch: 1 lets review open the prompt and any other value blocks it; it is set from
     * the login parameter table and reset to 0 when login or the parameter fetch fails.
     */
    private static int mIsShowReview = 0;

    // 获取GameMaster开关
    public static void getGMSwitch(String gameObjectName, String functionName){
        try {
            JSONObject jsonObject = new JSONObject();
            // open is 1 when Contants.isDebug is true and 0 otherwise, so Unity receives e.g.
            // {"open":1}.
            jsonObject.put("open", Contants.isDebug ? 1 : 0);
            Log.i(TAG, "------->>>>>>>>gmSwitch: " + jsonObject);
            UnityPlayer.UnitySendMessage(gameObjectName, functionName, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 初始化
    public static void initSDK(Activity activity, String gameId){
        mActivity = activity;
        Log.i(TAG, "------->>>>>>>>initSDK........... " + gameId);

        QdSdk.getInstance().init(mActivity, gameId, new LeyoGameInitCallback() {
            @Override
            public void onInitialized(boolean success) {
                // A failed init leaves isInit false, so a pending login is not replayed and later
                // login calls keep being deferred.
                isInit = success;

                // Replays a login that Unity requested while init was running, using the saved
                // object, method and type; login then clears isCallLogin once it passes the init
                // check.
                if (isInit && isCallLogin) {
                    LeyoBridgeUtil.login(mLoginGM, mLoginFN, mLoginType);
                }
            }
        });
    }

    // 返回渠道
    public static void getChannel(String gameObjectName, String functionName){
        Log.i(TAG, "------->>>>>>>>getChannel........... " + mChannel);
        // The channel goes to Unity as a plain string, not as JSON.
        UnityPlayer.UnitySendMessage(gameObjectName, functionName, mChannel);
    }

    // 设置渠道
    public static void setChannel(String channel){
        Log.i(TAG, "------->>>>>>>>setChannel...........channel: " + channel);
        mChannel = channel;
    }

    // 实名制
    public static void checkRealName(String gameObjectName, String functionName){
        try {
            JSONObject jsonObject = new JSONObject();
            // Always reports success without consulting QdSdk.
            jsonObject.put("result", "succeed");
            UnityPlayer.UnitySendMessage(gameObjectName, functionName, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 登录
    public static void login(String gameObjectName, String functionName, String loginType){
        Log.i(TAG, "------->>>>>>>>login loginType: " + loginType);

        // 保留数据，SDK初始化完成后再登录
        mLoginGM = gameObjectName;
        mLoginFN = functionName;
        mLoginType = loginType;
        // The flag is set before the init check so that, if init is still running, its callback
        // can replay this call.
        isCallLogin = true;

        // Before init finishes, nothing is sent to Unity; the reply comes only after the init
        // callback replays the login.
        if (!isInit) return;
        // Cleared once the call proceeds, so a later init callback does not repeat this login.
        isCallLogin = false;

        QdSdk.getInstance().login(loginType, new LeyoLoginCallback() {
            @Override
            public void onLoginSuccess(LeyoLoginResult result) {
                // 登录成功上报af事件
                AFUtil.loginEvent();
                // 获取配置表，然后登录回调
                getCofig(gameObjectName, functionName, result.getUserId());
            }

            @Override
            public void onLoginFailed(int code, String message) {
                // 重置审核开关
                mIsShowReview = 0;
                Log.e(TAG, "------->>>>>>>>onLoginFailed...........code: " + code + " ,msg: " + message);
                // A failed login replies with empty fields, e.g.
                // {"result":"failed","userId":"","subpackage":"old","param":""}.
                loginCallback(gameObjectName, functionName, false, "", "");
            }
        });
    }

    // 登录回调
    private static void loginCallback(String gameObjectName, String functionName, boolean isSuccess, String userId, String param){
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("result", isSuccess ? "succeed" : "failed");
            jsonObject.put("userId", userId);
            // subpackage is always the fixed value "old".
            jsonObject.put("subpackage", "old");
            // A non-empty param is embedded as a nested object rather than a string, e.g. the text
            // {"isShowReview":1} becomes "param":{"isShowReview":1}. If param is not valid JSON,
            // the exception skips the send and Unity gets no login reply.
            jsonObject.put("param", !TextUtils.isEmpty(param) ? new JSONObject(param) : param);

            Log.i(TAG, "------->>>>>>>>loginResult: " + jsonObject);
            UnityPlayer.UnitySendMessage(gameObjectName, functionName, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 获取配置表
    private static void getCofig(final String gameObjectName, final String functionName, final String userId) {
        // Runs only after a successful login, and its success path sends the login reply. A failed
        // fetch therefore leaves Unity without a login reply and only resets the review switch.
        QdSdk.getInstance().getParams(new LeyoParamsCallback() {
            @Override
            public void onSuccess(LeyoParams leyoParams) {
                try {
                    // 获取登录参数配置表
                    String parStr = leyoParams.getParam();

                    // 返回登录成功结果
                    loginCallback(gameObjectName, functionName, true, userId, parStr);

                    // 获取谷歌评论开关
                    JSONObject jsonObject = new JSONObject(parStr);
                    // The login reply is sent before this read, so a table without an integer
                    // isShowReview still completes the login; getInt then throws and the switch
                    // keeps its previous value.
                    mIsShowReview = jsonObject.getInt("isShowReview");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {
                // 重置审核开关
                mIsShowReview = 0;
            }
        });
    }

    // 设置超级属性
    public static void setSuperProperties(String superProperties){
        Log.i(TAG, "------->>>>>>>>setSuperProperties........... " + superProperties);
        // The string is forwarded as given; unlike trackEvent, it is not parsed here.
        QdSdk.getInstance().setSuperProperties(superProperties);
    }

    // 打点埋点事件
    public static void trackEvent(String eventId, String eventData){
        JSONObject jsonObject;
        try {
            // Empty or null eventData sends the event with null properties. Malformed JSON throws
            // before the call, so the event is dropped with only a stack trace.
            if (!TextUtils.isEmpty(eventData)) {
                jsonObject = new JSONObject(eventData);
                QdSdk.getInstance().trackEvent(eventId, jsonObject);
            }else {
                QdSdk.getInstance().trackEvent(eventId, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 上报af事件
    public static void afLogEvent(String eventId, String eventData){
        JSONObject jsonObject;
        try {
            // Same handling as trackEvent: empty data sends null properties, and malformed data
            // drops the event.
            if (!TextUtils.isEmpty(eventData)) {
                jsonObject = new JSONObject(eventData);
                QdSdk.getInstance().afLogEvent(eventId, jsonObject);
            }else {
                QdSdk.getInstance().afLogEvent(eventId, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 拉起商品
    public static void pullProductInfoList(String gameObjectName, String functionName, String productId){
        Log.i(TAG, "------->>>>>>>>pullProductInfoList........... " + productId);
        try {
            // productId holds a JSON array of objects keyed by Value, e.g.
            // [{"Value":"gem_100"},{"Value":"gem_500"}] yields the list gem_100, gem_500. Any
            // entry without Value aborts the whole request before QdSdk is called.
            JSONArray jsonArray = new JSONArray(productId);
            final List<String> productIdList = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String value = jsonObject.getString("Value");
                productIdList.add(value);
            }

            Log.i(TAG, "------->>>>>>>>pullProductInfoList...........valuesList: " + productIdList);

            QdSdk.getInstance().pullProductInfoList(productIdList, new LeyoGooglePayProductListCallback() {
                @Override
                public void onSuccess(List<ProductDetails> productInfoList) {
                    JSONObject jsonObject;
                    // A null list produces no reply to Unity at all.
                    if (productInfoList != null) {
                        try {
                            // USD is only the fallback for an empty list; otherwise the loop
                            // overwrites it, so the reply carries the currency code of the last
                            // product.
                            String currencyCode = "USD";
                            jsonObject = new JSONObject();
                            for (ProductDetails productDetails: productInfoList) {
                                String productId = productDetails.getProductId();
                                String productPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                currencyCode =productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                // Builds a map from product id to display price, e.g.
                                // {"gem_100":"$0.99"}; a repeated id keeps the later price.
                                jsonObject.put(productId, productPrice);
                            }
                            setProductInfo(gameObjectName, functionName, true, jsonObject, currencyCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(String error) {
                    // Failure sends result failed with a null product map and currency USD.
                    setProductInfo(gameObjectName, functionName, false, null, "USD");
                }
            });
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 拉起商品后的回调
    private static void setProductInfo(String gameObjectName, String functionName, boolean isSuccess, JSONObject productInfo, String currencyCode){
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("result", isSuccess ? "succeed" : "failed");
            jsonObject.put("productInfo", productInfo);
            jsonObject.put("currencyCode", currencyCode);

            Log.i(TAG, "------->>>>>>>>setProductInfo: " + jsonObject);
            UnityPlayer.UnitySendMessage(gameObjectName, functionName, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 购买商品
    public static void purchase(String gameObjectName, String functionName, String productId, String orderId, String price){

        // price is parsed with Double.valueOf before anything else, so a non-numeric string throws
        // NumberFormatException out of this method and no purchase callback fires. The AF event
        // later gets the original price text, not the parsed value.
        QdSdk.getInstance().purchase(productId, Double.valueOf(price), new LeyoPurchaseCallback() {
            @Override
            public void onPurchaseSuccess(String productId, String orderId) {
                // 内购成功上报af事件
                AFUtil.purchaseEvent(productId, orderId, price);
                // 内购成功回调
                purchaseResult(gameObjectName, functionName, "succeed", productId, orderId);
            }

            @Override
            public void onPurchaseFailed(String error) {
                purchaseResult(gameObjectName, functionName, "failed", "", "");
            }

            @Override
            public void onPurchaseCancel() {
                // Cancel reports the literal result string written here, which Unity must match
                // exactly; failure and cancel both send empty product and order ids.
                purchaseResult(gameObjectName, functionName, "cacel", "", "");
            }
        });
    }

    // 内购结果回调
    private static void purchaseResult(String gameObjectName, String functionName, String result, String productId, String orderId){
        try {
            JSONObject jsonObject = new JSONObject();

            // A success reply looks like
            // {"result":"succeed","product_id":"gem_100","order_id":"o1"}.
            jsonObject.put("result", result);
            jsonObject.put("product_id", productId);
            jsonObject.put("order_id", orderId);

            Log.i(TAG, "------->>>>>>>>purchaseResult: " + jsonObject);
            UnityPlayer.UnitySendMessage(gameObjectName, functionName, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 查询订单
    public static void queryOrder(String gameObjectName, String functionName) {
        Log.i(TAG, "------->>>>>>>>queryOrder........... ");
        QdSdk.getInstance().queryOrder(new LeyoQueryOrderCallback() {
            @Override
            public void onResult(String orderList) {
                try {
                    // The SDK reply must be a JSON object with a data array, and only that array
                    // is forwarded: {"data":[...]} reaches Unity as [...]. A reply without it
                    // sends nothing.
                    JSONObject jsonOrder = new JSONObject(orderList);
                    JSONArray jSONArrayData = jsonOrder.getJSONArray("data");
                    UnityPlayer.UnitySendMessage(gameObjectName, functionName, jSONArrayData.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 消耗订单
    public static void consume(String orderId){
        Log.i(TAG, "------->>>>>>>>consume...........orderId: " + orderId);
        // Forwarded without a callback, so Unity receives no confirmation.
        QdSdk.getInstance().consume(orderId);
    }

    // 展示激励视频广告
    public static void showRewardVideoAd(String gameObjectName, String functionName, String adPlacement){
        Log.i(TAG, "------->>>>>>>>showRewardVideoAd........... ");
        QdSdk.getInstance().showRewardVideo(adPlacement, new RewardVideoCallback() {
            @Override
            public void videoStart(String ecpm) {
                // Each reward event maps to a fixed result string, with the ecpm text passed
                // through unchanged.
                rewardCallback(gameObjectName, functionName, "ad_reward_started", ecpm);
            }

            // Loading produces no Unity message.
            @Override
            public void videoLoad() {

            }

            @Override
            public void videoClick(String ecpm) {
                rewardCallback(gameObjectName, functionName, "ad_reward_clicked", ecpm);
            }

            @Override
            public void videoComplete(String ecpm) {
                // 激励视频广告播放成功后,上报广告数据到AF
                AFUtil.rewardEvent(ecpm, "", "");
                // The AF report above uses the same ecpm text, with its other two fields left
                // empty.
                rewardCallback(gameObjectName, functionName, "ad_reward_finished", ecpm);
            }

            @Override
            public void videoClose(String ecpm) {
                rewardCallback(gameObjectName, functionName, "ad_reward_closed", ecpm);
            }

            @Override
            public void videoError(String msg) {
                // The error event sends "0" in the ecpm field. The other reward events put the
                // ad's revenue there, e.g. videoStart("0.0125") sends
                // {"result":"ad_reward_started","ecpm":"0.0125"}.
                rewardCallback(gameObjectName, functionName, "ad_reward_failed", "0");
            }
        });
    }

    // 激励视频广告回调
    private static void rewardCallback(String gameObjectName, String functionName, String state, String ecpm){
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("result", state);
            // ecpm stays a string, so Unity receives e.g. "ecpm":"0.0125" rather than a number.
            jsonObject.put("ecpm", ecpm);

            Log.i(TAG, "------->>>>>>>>rewardCallback.......... " + jsonObject);
            UnityPlayer.UnitySendMessage(gameObjectName, functionName, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 展示插页广告
    public static void showInterAd(String gameObjectName, String functionName, String adPlacement){
        Log.i(TAG, "------->>>>>>>>showInterAd........... " + adPlacement);
        // 先立即回调display，ecpm固定为5.0
        try {
            JSONObject jsonObject = new JSONObject();

            // This message goes out before QdSdk shows anything, so Unity receives it even when
            // the ad later fails; the real revenue arrives in the separate ad_inter_displayed
            // event.
            jsonObject.put("result", "ad_inter_display");
            jsonObject.put("ecpm", "5.0");

            Log.i(TAG, "------->>>>>>>>interCallback........... " + jsonObject);
            UnityPlayer.UnitySendMessage(gameObjectName, functionName, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The two load callbacks send nothing; the other four report to Unity.
        QdSdk.getInstance().showInter(adPlacement, new LeyoInterAdCallback() {
            @Override
            public void onInterAdLoaded() {

            }

            @Override
            public void onInterAdLoadFailed(String placement, String error) {

            }

            @Override
            public void onInterAdDisplayed(double revenue) {
                // Saved so the later closed and clicked events of this ad report the same revenue;
                // e.g. displaying at 0.02 and then hiding sends "0.02" twice.
                mInterRevenue = revenue;
                interCallback(gameObjectName, functionName, "ad_inter_displayed",  String.valueOf(mInterRevenue));
            }

            @Override
            public void onInterAdDisplayFailed(String placement, String error) {
                // A display failure reports whatever revenue the last displayed ad left. If no ad
                // has displayed yet it reports "0.0", since String.valueOf(0.00) is "0.0".
                interCallback(gameObjectName, functionName, "ad_inter_failed",  String.valueOf(mInterRevenue));
            }

            @Override
            public void onInterAdHidden() {
                interCallback(gameObjectName, functionName, "ad_inter_closed",  String.valueOf(mInterRevenue));
            }

            @Override
            public void onInterAdClicked() {
                interCallback(gameObjectName, functionName, "ad_inter_clicked",  String.valueOf(mInterRevenue));
            }
        });
    }

    // 展示插页广告回调
    private static void interCallback(String gameObjectName, String functionName, String state, String ecpm){
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("result", state);
            // Same shape as rewardCallback: result plus ecpm as a string.
            jsonObject.put("ecpm", ecpm);

            Log.i(TAG, "------->>>>>>>>interCallback.......... " + jsonObject);
            UnityPlayer.UnitySendMessage(gameObjectName, functionName, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 展示Banner广告
    public static void showBannerAd(String adPlacement){
        Log.i(TAG, "------->>>>>>>>showBannerAd........... " + adPlacement);
        // Every banner callback is empty, so Unity gets no banner events; showBannerAd and
        // hideBannerAd take no Unity target.
        QdSdk.getInstance().showBanner(adPlacement, new LeyoBannerAdCallback() {
            @Override
            public void onBannerAdLoaded() {
            //banner广告已加载
            }

            @Override
            public void onBannerAdLoadFailed(String placement, String error) {
            //banner广告加载失败
            }

            @Override
            public void onBannerAdDisplayed(double revenue) {
            //banner广告显示
            }

            @Override
            public void onBannerAdDisplayFailed(String placement, String error) {
            //banner广告显示失败
            }

            @Override
            public void onBannerAdHidden() {
            //banner广告被关闭
            }

            @Override
            public void onBannerAdClicked() {
            //banner广告被点击
            }
        });
    }

    // 关闭Banner广告
    public static void hideBannerAd(){
        Log.i(TAG, "------->>>>>>>>hideBannerAd........... ");
        // Forwarded with no reply to Unity.
        QdSdk.getInstance().hideBanner();
    }

    // 获取兑换码开关
    public static void redeemCodeSwitch(String gameObjectName, String functionName){
        QdSdk.getInstance().redeemCodeSwitch(new LeyoRedeemCodeSwitchCallback() {
            @Override
            public void onResult(int switchs) {
                try {
                    JSONObject jsonObject = new JSONObject();

                    // The reply is always succeed; the open field carries the integer switch from
                    // the SDK unchanged.
                    jsonObject.put("result", "succeed");
                    jsonObject.put("open", switchs);

                    Log.i(TAG, "------->>>>>>>>redeemCodeSwitchCallback: " + jsonObject);
                    UnityPlayer.UnitySendMessage(gameObjectName, functionName, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 使用兑换码
    public static void useRedeemCode(String gameObjectName, String functionName, String redeemCode){
        QdSdk.getInstance().useRedeemCode(redeemCode, new LeyoRedeemCodeCallback() {
            @Override
            public void onSuccess(final String redeemCode) {
                // Success echoes the code from the callback in data; failure sends empty data and
                // drops the SDK's message.
                useRedeemCodeCallback(gameObjectName, functionName, true, redeemCode);
            }
            @Override
            public void onFailed(String msg) {
                useRedeemCodeCallback(gameObjectName, functionName, false, "");
            }
        });
    }

    // 使用兑换码回调
    private static void useRedeemCodeCallback(String gameObjectName, String functionName, boolean isSuccess, String redeemCode){
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("result", isSuccess ? "succeed" : "failed");
            jsonObject.put("data", redeemCode);

            Log.i(TAG, "------->>>>>>>>useRedeemCodeCallback: " + jsonObject);
            UnityPlayer.UnitySendMessage(gameObjectName, functionName, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 云存档上传
    public static void uploadGameData(String gameObjectName, String functionName, final String gamedata, final String ver){
        Log.i(TAG, "------->>>>>>>>uploadGameData........... ");
        // ver is not sent to QdSdk here and is only echoed back in the reply, unlike
        // uploadGameDataByVer.
        QdSdk.getInstance().uploadGameData(gamedata, new LeyoGameServerDataUploadCallback() {
            @Override
            public void onSuccess(LeyoUploadDataBean leyoUploadDataBean) {
                // The upload result's time becomes last_time; failure sends 0.
                gameDataCallback(gameObjectName, functionName, true, "", ver, leyoUploadDataBean.getLastTime());
            }

            @Override
            public void onFailed(String msg) {
                gameDataCallback(gameObjectName, functionName, false, "", ver, 0);
            }
        });
    }

    // 云存档指定版本上传
    public static void uploadGameDataByVer(String gameObjectName, String functionName, String gamedata, final String ver){
        Log.i(TAG, "------->>>>>>>>uploadGameDataByVer........... ");
        // Passes ver to QdSdk as well as echoing it back in the reply.
        QdSdk.getInstance().uploadGameDataByVer(gamedata, ver, new LeyoGameServerDataUploadCallback() {
            @Override
            public void onSuccess(LeyoUploadDataBean leyoUploadDataBean) {
                gameDataCallback(gameObjectName, functionName, true, "", ver, leyoUploadDataBean.getLastTime());
            }

            @Override
            public void onFailed(String msg) {
                gameDataCallback(gameObjectName, functionName, false, "", ver, 0);
            }
        });
    }

    // 云存档请求
    public static void requestGameData(String gameObjectName, String functionName){
        Log.i(TAG, "------->>>>>>>>requestGameData........... ");
        QdSdk.getInstance().requestGameData(new LeyoGameServerDataRequestCallback() {
            @Override
            public void onSuccess(final String gamedata, LeyoRequestDataBean leyoRequestDataBean) {
                // Only a successful request carries the stored save and its version; failure
                // replies with empty gameData, ver 1.0 and last_time 0.
                gameDataCallback(gameObjectName, functionName, true, gamedata, leyoRequestDataBean.getVer(), leyoRequestDataBean.getLastTime());
            }

            @Override
            public void onFailed(String msg) {
                gameDataCallback(gameObjectName, functionName, false, "", "1.0", 0);
            }
        });
    }

    // 云存档删除
    public static void deleteGameData(String gameObjectName, String functionName){
        Log.i(TAG, "------->>>>>>>>deleteGameData........... ");
        QdSdk.getInstance().deleteGameData(new LeyoGameServerDataDeleteCallback() {
            @Override
            public void onSuccess() {
                // Deletion reports ver 1.0 and last_time 0 whether it succeeds or fails; only
                // result differs.
                gameDataCallback(gameObjectName, functionName, true, "", "1.0", 0);
            }

            @Override
            public void onFailed(String msg) {
                gameDataCallback(gameObjectName, functionName, false, "", "1.0", 0);
            }
        });
    }

    // 云存档回调
    private static void gameDataCallback(String gameObjectName, String functionName, boolean isSuccess, String gamedata, String ver, long lastTime){
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("result", isSuccess ? "succeed" : "failed");
            jsonObject.put("gameData", gamedata);
            jsonObject.put("ver", ver);
            // For example, a failed upload with ver 2 sends
            // {"result":"failed","gameData":"","ver":"2","last_time":0}.
            jsonObject.put("last_time", lastTime);

            Log.i(TAG, "------->>>>>>>>gameDataCallback: " + jsonObject);
            UnityPlayer.UnitySendMessage(gameObjectName, functionName, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 获取邮件列表
    public static void getEmailInfo(String gameObjectName, String functionName){
        QdSdk.getInstance().getEmailInfo(new LeyoEmailInfoCallback() {
            @Override
            public void onSuccess(String emailInfo) {
                // The email list text is passed on to emailCallback, which parses it as a JSON
                // array.
                emailCallback(gameObjectName, functionName, true, emailInfo);
            }

            @Override
            public void onFailed(String error) {
                emailCallback(gameObjectName, functionName, false, "");
            }
        });
    }

    // 已读邮件
    public static void readEmail(String gameObjectName, String functionName, String emailId){
        QdSdk.getInstance().readEmail(emailId, new LeyoEmailManageCallback() {
            @Override
            public void onSuccess() {
                // Read, receive and delete all reply with result only, because they pass an empty
                // emailInfo.
                emailCallback(gameObjectName, functionName, true, "");
            }

            @Override
            public void onFailed(String error) {
                emailCallback(gameObjectName, functionName, false, "");
            }
        });
    }

    // 领取邮件
    public static void receiveEmail(String gameObjectName, String functionName, String emailId){
        QdSdk.getInstance().receiveEmail(emailId, new LeyoEmailManageCallback() {
            @Override
            public void onSuccess() {
                emailCallback(gameObjectName, functionName, true, "");
            }

            @Override
            public void onFailed(String error) {
                emailCallback(gameObjectName, functionName, false, "");
            }
        });
    }

    // 删除邮件
    public static void deleteEmail(String gameObjectName, String functionName, String emailId){
        QdSdk.getInstance().deleteEmail(emailId, new LeyoEmailManageCallback() {
            @Override
            public void onSuccess() {
                emailCallback(gameObjectName, functionName, true, "");
            }

            @Override
            public void onFailed(String error) {
                emailCallback(gameObjectName, functionName, false, "");
            }
        });
    }

    // 邮件回调
    private static void emailCallback(String gameObjectName, String functionName, boolean isSuccess, String emailInfo){
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("result", isSuccess ? "succeed" : "failed");
            // email_info is added only for non-empty text, parsed as a JSON array; text that is
            // not an array throws and no message is sent.
            if (!TextUtils.isEmpty(emailInfo)) {
                jsonObject.put("email_info", new JSONArray(emailInfo));
            }

            Log.i(TAG, "------->>>>>>>>emailCallback: " + jsonObject);
            UnityPlayer.UnitySendMessage(gameObjectName, functionName, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 好评
    public static void review(String reviewTitle, String reviewMessage){
        Log.i(TAG, "review reviewTitle: " + reviewTitle + " ,reviewMessage: " + reviewMessage + " ,mIsShowReview: " + mIsShowReview);
        // The prompt opens only when the login parameter table set isShowReview to 1. Before any
        // login, or after a failed one, the switch is 0 and the call only logs.
        if (mIsShowReview == 1) {
            QdSdk.getInstance().review(reviewTitle, reviewMessage);
        }else {
            Log.e(TAG, "review close");
        }
    }

    // 回到游戏
    public static void onResume(){
        Log.i(TAG, "------->>>>>>>>onResume........... ");
        // The target object and method are fixed rather than passed in; resume sends the string
        // false.
        UnityPlayer.UnitySendMessage("#ADAdaptor", "OnPauseChangeCallBack", "false");
    }

    // 离开游戏
    public static void onPause(){
        Log.i(TAG, "------->>>>>>>>onPause........... ");
        // Mirror of onResume, sending the string true.
        UnityPlayer.UnitySendMessage("#ADAdaptor", "OnPauseChangeCallBack", "true");
    }

    // 退出应用
    public static void onExit(){
        // Forwarded to QdSdk with no reply to Unity.
        QdSdk.getInstance().onExit();
    }
}
