package com.vellalia.sdk.callback;

/**
 * Ad events carry the ad unit id; load and error events do not.
 */
public interface RewardVideoCallback {
    // 广告加载初始化完成
    void videoLoad();

    // 广告播放完成
    void videoComplete(String adUnitId);

    // 广告关闭
    void videoClose(String adUnitId);

    // 广告被点击
    void videoClick(String adUnitId);

    // 广告打开
    void videoStart(String adUnitId);

    // 广告素材失败
    void videoError(String msg);
}
