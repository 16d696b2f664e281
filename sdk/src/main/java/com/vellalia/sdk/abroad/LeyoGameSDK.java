/*
 * Exposes the abroad game SDK as one object whose methods each hand a single call to a specialised
 * manager. LeyoGameCore handles init, debug and lifecycle; LeyoLoginManager handles login;
 * BiReporter handles analytics; RatingController handles rating; ConfigManager handles remote
 * params and server game data; RedeemCodeManager handles redeem codes; EmailApi handles mail;
 * DeviceInfo supplies locale codes. It holds no state besides its own instance, so results come
 * only from those managers and reach callers through the callbacks passed in.
 */
package com.vellalia.sdk.abroad;

import android.app.Activity;
import android.content.Intent;

import com.vellalia.sdk.abroad.callback.LeyoGameInitCallback;
import com.vellalia.sdk.abroad.config.ConfigManager;
import com.vellalia.sdk.abroad.core.LeyoGameCore;
import com.vellalia.sdk.abroad.email.callback.LeyoEmailInfoCallback;
import com.vellalia.sdk.abroad.email.callback.LeyoEmailManageCallback;
import com.vellalia.sdk.abroad.emailapi.EmailApi;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoParamsCallback;
import com.vellalia.sdk.abroad.login.LeyoLoginManager;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.abroad.rating.RatingController;
import com.vellalia.sdk.abroad.rating.RatingParam;
import com.vellalia.sdk.abroad.rating.callback.LeyoGooglePlayReviewListener;
import com.vellalia.sdk.abroad.rating.callback.LeyoRatingCallback;
import com.vellalia.sdk.abroad.redeem.RedeemCodeManager;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeSwitchCallback;
import com.vellalia.sdk.abroad.bi.BiReporter;
import com.vellalia.sdk.abroad.util.DeviceInfo;

public class LeyoGameSDK {
    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static LeyoGameSDK mInstance;

    public static LeyoGameSDK getInstance() {
        if (mInstance == null) {
            synchronized (LeyoGameSDK.class) {
                mInstance = new LeyoGameSDK();
            }
        }
        return mInstance;
    }

    /**
     * 初始化SDK
     *
     * @param appId            游戏的appid
     * @param businessId       业务ID
     * @param gameSDKInitCallback 初始化的回调
     */
    public void initSDK(Activity activity, String appId, String businessId,
                        LeyoGameInitCallback gameSDKInitCallback) {
        // QdSdk passes Contants.LEYO_GAME_ABROAD_APPID as appId and wraps the callback so that ad
        // setup starts once init reports back.
        LeyoGameCore.getInstance().init(activity, appId, businessId, gameSDKInitCallback);
    }

    /**
     * 设置debug模式
     */
    public void setDebug(boolean isDebug) {
        // QdSdk.init(Application) calls this with true.
        LeyoGameCore.getInstance().setDebugEnabled(isDebug);
    }

    /**
     * 登录
     *
     * @param type          登录方式
     * @param loginCallback 登录回调
     */
    public void login(int type, LeyoLoginCallback loginCallback) {
        // The int type is already parsed from text by QdSdk.login. On success, QdSdk starts
        // purchase setup before passing the result on.
        LeyoLoginManager.getInstance().login(type, loginCallback);
    }

    /**
     * 购买事件
     */
    public void purchaseEvent(double amount){
        // Reports a purchase amount to BiReporter. rewardEvent below does the same for rewarded-ad
        // amounts through a separate report call.
        BiReporter.getInstance().reportPurchase(amount);
    }

    /**
     * 激励广告触发事件
     */
    public void rewardEvent(double amount){
        BiReporter.getInstance().reportAdEvent(amount);
    }


    /**
     * 展示评分界面
     *
     * @param ratingParam         评分参数
     * @param ratingCallback      评分完成回调
     * @param ratingSubmitListener
     */
    public void showRatingView(Activity activity, RatingParam ratingParam,
                               LeyoRatingCallback ratingCallback,
                               LeyoGooglePlayReviewListener ratingSubmitListener) {
        // The passed activity hosts the view. QdSdk.review supplies a param built with
        // isShowRealRatingView(false).
        RatingController.getInstance().showRatingView(activity, ratingParam, ratingCallback, ratingSubmitListener);
    }

    /**
     * 事件统计
     */
    public void event(String eventName,String eventValue){
        // Both the event name and its value are passed as plain strings.
        BiReporter.getInstance().reportCustomEvent(eventName,eventValue);
    }
    /**
     * 切换至前台
     */
    public void onResume(){
        LeyoGameCore.getInstance().setResume();
    }
    /**
     * 切换至后台
     */
    public void onPause(){
        LeyoGameCore.getInstance().setPause();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Receives every result MainActivity gets, by way of QdSdk, so LeyoGameCore sees all
        // request codes.
        LeyoGameCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 应用销毁
     */
    public void onDestroy() {
        LeyoGameCore.getInstance().onDestroy();
    }

    /**
     * 获取国家码
     */
    public String getCountryCode() {
        // Both locale codes are read from DeviceInfo on each call; nothing is cached here.
        return DeviceInfo.getCountryCode();
    }
    public String getCurrencyCode() {
        return DeviceInfo.getCurrencyCode();
    }

    /**
     * 获取参数
     */
    public void getParams(String sdkType, LeyoParamsCallback callback) {
        // QdSdk always passes Contants.CHANNEL as sdkType.
        ConfigManager.getInstance().getParams(sdkType, callback);
    }

    /**
     * 在使用兑换码功能时检查开关是否关闭
     */
    public void redeemCodeSwitch(LeyoRedeemCodeSwitchCallback callback){
        // The switch state arrives through the callback, not as a return value.
        RedeemCodeManager.getInstance().checkSwitch(callback);
    }
    /**
     * 输入兑换码
     */
    public void useRedeemCode(String code,LeyoRedeemCodeCallback callback){
        RedeemCodeManager.getInstance().redeem(code,callback);
    }
    /**
     * 上传游戏服务器数据
     *
     * @param jsonData 游戏服务器相关数据
     */
    public void uploadGameData(String jsonData, LeyoGameServerDataUploadCallback gameServerDataUploadCallback) {
        ConfigManager.getInstance().uploadGameData(jsonData, gameServerDataUploadCallback);
    }

    public void uploadGameDataByVer(String jsonData, String ver, LeyoGameServerDataUploadCallback gameServerDataUploadCallback) {
        // Version-tagged variant of uploadGameData. QdSdk.uploadGameDataByVer passes its version
        // string straight through.
        ConfigManager.getInstance().uploadGameDataByVer(jsonData, ver, gameServerDataUploadCallback);
    }

    /**
     * 请求游戏区服数据
     */
    public void requestGameData(LeyoGameServerDataRequestCallback gameServerDataRequestCallback) {
        ConfigManager.getInstance().requestGameData(gameServerDataRequestCallback);
    }

    /**
     * 删除游戏区服中用户数据
     */
    public void deleteGameData(LeyoGameServerDataDeleteCallback gameServerDataDeleteCallback) {
        ConfigManager.getInstance().deleteGameData(gameServerDataDeleteCallback);
    }

    /**
     * This and the two overloads below pass a key to ConfigManager alongside the request. QdSdk
     * uses only the unkeyed forms.
     */
    public void uploadGameData(String jsonData, String key,
                               LeyoGameServerDataUploadCallback gameServerDataUploadCallback) {
        ConfigManager.getInstance().uploadGameData(jsonData, key,
                gameServerDataUploadCallback);
    }

    public void requestGameData(String key, LeyoGameServerDataRequestCallback
            gameServerDataRequestCallback) {
        ConfigManager.getInstance().requestGameData(key, gameServerDataRequestCallback);
    }

    public void deleteGameData(String key, LeyoGameServerDataDeleteCallback
            gameServerDataDeleteCallback) {
        ConfigManager.getInstance().deleteGameData(key, gameServerDataDeleteCallback);
    }

    public void getEmailInfo(LeyoEmailInfoCallback emailCallback){
        // Fetches the mail list through EmailApi, and the result arrives through emailCallback.
        EmailApi.getInstance().getEmailList(emailCallback);
    }

    /**
     * The mail methods take int IDs; QdSdk converts the game's string IDs before calling them.
     */
    public void readEmail(int mailId, LeyoEmailManageCallback emailCallback){
        EmailApi.getInstance().readEmail(mailId,emailCallback);
    }

    public void receiveEmail(int mailId, LeyoEmailManageCallback emailCallback){
        EmailApi.getInstance().receiveEmail(mailId,emailCallback);
    }

    public void deleteEmail(int mailId, LeyoEmailManageCallback emailCallback){
        EmailApi.getInstance().deleteEmail(mailId,emailCallback);
    }
}
