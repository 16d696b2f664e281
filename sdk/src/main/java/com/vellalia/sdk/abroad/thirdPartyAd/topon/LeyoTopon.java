/*
 * Wraps a reward-video ad provider behind a shared instance. initSDK checks the activity, app id
 * and key in that order and calls onInitialized only when all three pass. The load, show and
 * readiness methods keep only the latest reward callback, and readiness is reported as false.
 */
package com.vellalia.sdk.abroad.thirdPartyAd.topon;

import android.app.Activity;
import android.text.TextUtils;

import com.vellalia.sdk.abroad.util.Logger;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoAdInitCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoRewardVideoAdCallback;

public class LeyoTopon {

    private Activity mActivity;
    private static LeyoTopon instance;
    // 视频广告回调
    private LeyoRewardVideoAdCallback mRewardVideoAdCallback;
    // 是否激励广告
    private boolean isReward;

    /**
     * The first call that finds no instance creates it, and later calls return that same object,
     * so the activity and callback fields are shared by every caller.
     */
    public static LeyoTopon getInstance() {
        if (instance == null) {
            synchronized (LeyoTopon.class) {
                instance = new LeyoTopon();
            }
        }
        return instance;
    }


    public void setChannel(String channel) {
    }

    /**
     * mActivity is assigned before the null check, so a null activity still replaces an earlier
     * one. When any check fails, the method logs and returns without calling the callback, so a
     * caller waiting on onInitialized gets no signal at all.
     */
    public void initSDK(Activity activity, String toponAppId, String toponAppKey, LeyoAdInitCallback initAdCallback) {
        mActivity = activity;
        if (mActivity == null) {
            Logger.logError("LeyoTopon initSDK: activity is null");
            return;
        }
        if (TextUtils.isEmpty(toponAppId)) {
            Logger.logError("LeyoTopon initSDK: toponAppId is null");
            return;
        }
        if (TextUtils.isEmpty(toponAppKey)) {
            Logger.logError("LeyoTopon initSDK: toponAppKey is null");
            return;
        }
        if (initAdCallback != null) {
            initAdCallback.onInitialized();
        }
    }

    public void setNetworkLogDebug(boolean isLog) {
    }

    public void loadRewardVideoAd(String mPlacementId, LeyoRewardVideoAdCallback mVideoCallback) {
        // Replaces any callback stored by an earlier load; the placement id is not kept.
        mRewardVideoAdCallback = mVideoCallback;
    }

    public void showRewardVideoAd() {

    }

    /**
     * 是否有激励广告
     */
    public boolean isRewardVideoAdReady() {
        // Returns false for every call, so callers that check readiness take their not-ready path.
        return false;
    }


}
