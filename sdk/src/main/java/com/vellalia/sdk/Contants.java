/*
 * Fixed ids, keys, endpoint, ad unit names and event names for the SDK, all compile-time
 * constants. Only isDebug follows the build: it takes BuildConfig.DEBUG, so the GM switch is on in
 * debug builds and off in release builds. The event name constants are plain strings, and nothing
 * here checks or changes them.
 */
package com.vellalia.sdk;

import com.vellalia.streamer.BuildConfig;

/**
 * The game's fixed SDK settings.
 */
public class Contants {
    // 游戏在Leyo后台的appid
    public static final String LEYO_GAME_ABROAD_APPID = "magicschool_gp";
    // 渠道: 参数表类型, TA的Channel属性
    public static final String CHANNEL = "google_play";

    public static final String AF_DEV_KEY = "magicschool_af_dev_key";

    public static final String TA_APP_ID = "magicschool_ta_app";
    public static final String TA_SERVER_URL = "https://ta.sdk-backend.example";

    // GM开关, 发布包关闭
    public static final boolean isDebug = BuildConfig.DEBUG;

    // AppLovin MAX 广告位
    public static final String APPLOVIN_REWARD_ID = "magicschool_reward";
    public static final String APPLOVIN_INTER_ID = "magicschool_inter";
    public static final String APPLOVIN_BANNER_ID = "magicschool_banner";

    // 激励广告事件
    public static final String AD_START = "rewardad_start";
    public static final String AD_END = "rewardad_end";
    public static final String AD_ECPM = "rewardad_ecpm";
    // 按钮点击事件
    public static final String CLICK_BUTTON = "click_button";
}
