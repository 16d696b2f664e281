package com.vellalia.sdk.callback;

/**
 * Ad events carry the ad's revenue as text; load and error events do not.
 */
public interface RewardVideoCallback {
    // 广告加载初始化完成
    void videoLoad();

    // 广告播放完成
    void videoComplete(String ecpm);

    // 广告关闭
    void videoClose(String ecpm);

    // 广告被点击
    void videoClick(String ecpm);

    // 广告打开
    void videoStart(String ecpm);

    // 广告素材失败
    void videoError(String msg);
}
