/*
 * Drives rewarded, interstitial and banner ads through LeyoMax and sends their events to the
 * caller and to Thinking Analytics, AppsFlyer and Firebase. Loads and shows are posted as messages
 * to a main-looper Handler, so the LeyoMax calls in handleMessage run on the UI thread. initSDK
 * must come first: once LeyoMax reports it is initialized, the first reward load is queued, and
 * each closed reward ad queues the next one. Each public show method stores the caller's callback
 * and reason in fields. It then shows the ad if it is ready, or reports failure and queues a load
 * unless a load is already in flight.
 */
package com.vellalia.sdk.applovin;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.applovin.mediation.MaxAd;
import com.vellalia.sdk.Contants;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoAdInitCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoBannerAdCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoInterAdCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoMaxRevenuePaidCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoRewardVideoAdCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.max.LeyoMax;
import com.vellalia.sdk.af.AFUtil;
import com.vellalia.sdk.callback.RewardVideoCallback;
import com.vellalia.sdk.firebase.FirebaseUtil;
import com.vellalia.sdk.ta.ThinkingAnalyticsSDKUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplovinMaxAd {

    private String TAG = "LeyoGameSDK";
    public static ApplovinMaxAd instance;
    private Activity mActivity;

    /**
     * Message codes for mHandler.what. Each handled code maps to one LeyoMax show call, one local
     * load method or the toast.
     */
    private final int INIT_SDK = 0;
    private final int LOAD_REWARD = 1;
    private final int SHOW_REWARD = 2;
    private final int LOAD_INTER = 3;
    private final int SHOW_INTER = 4;
    private final int LOAD_BANNER = 5;
    private final int SHOW_BANNER = 6;
    private final int TIP = 9;

    /**
     * The first call that finds no instance creates it, and later calls return that same object,
     * so all ad state below is shared.
     */
    public static ApplovinMaxAd getInstance() {
        if (instance == null) {
            synchronized (ApplovinMaxAd.class) {
                instance = new ApplovinMaxAd();
            }
        }
        return instance;
    }

    /**
     * Bound to the main looper, so a message sent from any thread is handled on the UI thread, in
     * the order it was queued. A code with no case falls through and does nothing.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_BANNER:
                    LeyoMax.getInstance().showBannerAd();
                    break;

                case LOAD_BANNER:
                    loadBanner();
                    break;

                case SHOW_INTER:
                    LeyoMax.getInstance().showInterAd();
                    break;

                case LOAD_INTER:
                    loadInter();
                    break;

                case SHOW_REWARD:
                    LeyoMax.getInstance().showRewardVideoAd();
                    break;

                case LOAD_REWARD:
                    loadReward();
                    break;
                case TIP:
                    // Uses mActivity as the toast context, so it relies on initSDK having stored
                    // an activity.
                    Toast.makeText(mActivity, "正在努力加载中,请稍后再试...", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Takes no action; all setup happens in initSDK.
     */
    public void init(Application application) {

    }

    /**
     * The activity is stored before LeyoMax starts, and the first reward load is queued only from
     * the initialized callback, so no ad is requested before the SDK is ready.
     */
    public void initSDK(Activity activity) {
        mActivity = activity;
        LeyoMax.getInstance().initSDK(mActivity, Contants.isDebug, new LeyoAdInitCallback() {
            @Override
            public void onInitialized() {
                mHandler.sendEmptyMessage(LOAD_REWARD);
            }
        });
    }

    /**
     * When isShowReward is true at load completion, the fresh ad is shown at once and the flag is
     * cleared. isLoadingReward stops showReward from queuing a second load while one is running.
     */
    private boolean isShowReward = false;
    private boolean isLoadingReward = false;

    /**
     * Sets the loading flag before requesting. The revenue listener is registered again on every
     * load, and it passes each paid impression to Firebase's total-revenue event.
     */
    private void loadReward() {
        isLoadingReward = true;
        LeyoMax.getInstance().setMaxAdRevenueCallback(new LeyoMaxRevenuePaidCallback() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                FirebaseUtil.totalAdsRevenueEvent(maxAd);
            }
        });
        // The loading flag is cleared on both load success and load failure, so the next
        // showReward can start a new load. Display failure leaves the flag alone and does not
        // reload.
        LeyoMax.getInstance().loadRewardVideoAd(Contants.APPLOVIN_REWARD_ID, new LeyoRewardVideoAdCallback() {
            @Override
            public void onRewardVideoAdLoaded() {
                isLoadingReward = false;
                if (isShowReward) {
                    isShowReward = false;
                    mHandler.sendEmptyMessage(SHOW_REWARD);
                }
            }

            @Override
            public void onRewardVideoAdLoadFailed(String code, String message) {
                isLoadingReward = false;
            }

            @Override
            public void onRewardVideoAdStarted(double revenue) {
                // The revenue is stored as text when the ad starts, so click, complete and close
                // all report that same value. For example, 0.0125 becomes "0.0125".
                mRevenue = String.valueOf(revenue);
                if (mRewardVideoCallback != null) {
                    mRewardVideoCallback.videoStart(mRevenue);
                }

                //Thinking Data 激励开始事件
                try {
                    JSONObject videoTrack = new JSONObject();
                    // mReason is the reason from the latest showReward call, so events from an ad
                    // opened earlier are tagged with whichever reason is current.
                    videoTrack.put("view_reason", mReason);
                    ThinkingAnalyticsSDKUtil.track(Contants.AD_START, videoTrack);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // AppsFlyer Data 激励开始事件
                AFUtil.afLogEvent(Contants.AD_START, null);

                //Firebase 激励开始事件
                FirebaseUtil.logEvent(Contants.AD_START, null);
            }

            @Override
            public void onRewardVideoAdClicked() {
                if (mRewardVideoCallback != null) {
                    mRewardVideoCallback.videoClick(mRevenue);
                }
            }

            @Override
            public void onRewardVideoAdCompleted() {
                if (mRewardVideoCallback != null) {
                    mRewardVideoCallback.videoComplete(mRevenue);
                }
                //Thinking Data 激励观看事件
                try {
                    JSONObject adJson = new JSONObject();
                    // The ecpm sent here is the revenue text recorded in onRewardVideoAdStarted
                    // for this ad.
                    adJson.put("view_ecpm", mRevenue);
                    ThinkingAnalyticsSDKUtil.track(Contants.AD_ECPM, adJson);

                    JSONObject videoEnd = new JSONObject();
                    videoEnd.put("view_reason", mReason);
                    videoEnd.put("view_complete", true);
                    ThinkingAnalyticsSDKUtil.track(Contants.AD_END, videoEnd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // AppsFlyer Data 激励观看事件
                AFUtil.afLogEvent(Contants.AD_END, null);

                //Firebase Data 激励观看事件
                FirebaseUtil.logEvent(Contants.AD_END, null);
            }

            @Override
            public void onRewardVideoAdClosed() {
                if (mRewardVideoCallback != null) {
                    mRewardVideoCallback.videoClose(mRevenue);
                }
                // Each close queues the next load, so an ad can be ready for the following
                // showReward without a not-ready round trip.
                mHandler.sendEmptyMessage(LOAD_REWARD);
            }

            @Override
            public void onRewardVideoAdDisplayFailed(String code, String message) {
                if (mRewardVideoCallback != null) {
                    // Joins the provider code and message into one string, so code "204" with msg
                    // "No fill" becomes "code: 204 ,msg: No fill".
                    mRewardVideoCallback.videoError("code: " + code + " ,msg: " + message);
                }
            }
        });
    }

    /**
     * Caller state for the rewarded ad. showReward overwrites all of it, so events from the ad on
     * screen go to the most recent caller.
     */
    private RewardVideoCallback mRewardVideoCallback;
    private String mRevenue;
    private String mReason = "";

    /**
     * The click-button events are logged before the readiness check, so they are counted whether
     * or not an ad shows. When no ad is ready, the caller gets videoError at once, and a load is
     * queued only if none is running. The caller is not called again when that load finishes.
     */
    public void showReward(String reason, RewardVideoCallback rewardVideoCallback) {
        mRewardVideoCallback = rewardVideoCallback;
        mReason = reason;

        //应用内点击按钮事件
        AFUtil.afLogEvent(Contants.CLICK_BUTTON, null);

        //Firebase 所有按钮事件
        FirebaseUtil.logEvent(Contants.CLICK_BUTTON, null);

        if (LeyoMax.getInstance().isRewardVideoAdReady()) {
            mHandler.sendEmptyMessage(SHOW_REWARD);
        } else {
            if (mRewardVideoCallback != null) {
                mRewardVideoCallback.videoError("正在努力加载中,请稍后再试...");
            }
            if (!isLoadingReward) {
                Log.v(TAG, "------->>>>>>>>start to load reward........... ");
                mHandler.sendEmptyMessage(LOAD_REWARD);
            } else {
                Log.e(TAG, "------->>>>>>>>reward is loading........... ");
            }
        }
    }

    /**
     * Caller state for interstitials. showInter replaces it, and the listener in loadInter reads
     * it when each event arrives.
     */
    private LeyoInterAdCallback mLeyoInterAdCallback;
    private double mInterRevenue;
    private String mInterReason = "";

    private boolean isLoadingInter = false;

    /**
     * Only showInter's not-ready branch queues this load. That branch has already stored
     * mLeyoInterAdCallback, so the load result reaches the same caller that has just been told the
     * ad failed.
     */
    private void loadInter() {
        isLoadingInter = true;
        LeyoMax.getInstance().loadInterAd(Contants.APPLOVIN_INTER_ID, new LeyoInterAdCallback() {
            @Override
            public void onInterAdLoaded() {
                isLoadingInter = false;
                if (mLeyoInterAdCallback != null) {
                    mLeyoInterAdCallback.onInterAdLoaded();
                }
            }

            @Override
            public void onInterAdLoadFailed(String code, String message) {
                isLoadingInter = false;
                if (mLeyoInterAdCallback != null) {
                    mLeyoInterAdCallback.onInterAdLoadFailed(code, message);
                }
            }

            @Override
            public void onInterAdDisplayed(double revenue) {
                // The revenue is kept as a double so onInterAdHidden can report it as view_ecpm
                // after the ad closes.
                mInterRevenue = revenue;
                if (mLeyoInterAdCallback != null) {
                    mLeyoInterAdCallback.onInterAdDisplayed(revenue);
                }

                //Thinking Data 插屏开始事件
                try {
                    JSONObject videoTrack = new JSONObject();
                    videoTrack.put("view_reason", mInterReason);
                    // Interstitial events use literal names rather than Contants, and they go only
                    // to Thinking Analytics, not to AppsFlyer or Firebase.
                    ThinkingAnalyticsSDKUtil.track("insertadad_start", videoTrack);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onInterAdClicked() {
                if (mLeyoInterAdCallback != null) {
                    mLeyoInterAdCallback.onInterAdClicked();
                }
            }

            @Override
            public void onInterAdHidden() {
                if (mLeyoInterAdCallback != null) {
                    mLeyoInterAdCallback.onInterAdHidden();
                }
                //Thinking Data 插屏结束事件
                try {
                    JSONObject adJson = new JSONObject();
                    adJson.put("view_ecpm", mInterRevenue);
                    ThinkingAnalyticsSDKUtil.track("insertad_ecpm", adJson);

                    JSONObject videoEnd = new JSONObject();
                    videoEnd.put("view_reason", mInterReason);
                    videoEnd.put("view_complete", true);
                    ThinkingAnalyticsSDKUtil.track("insertadad_end", videoEnd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onInterAdDisplayFailed(String code, String message) {
                if (mLeyoInterAdCallback != null) {
                    mLeyoInterAdCallback.onInterAdDisplayFailed(code, message);
                }
            }
        });
    }

    /**
     * Follows the same pattern as showReward, without the click-button events. A not-ready ad is
     * reported through onInterAdDisplayFailed with code "-1", and a load is queued only when
     * isLoadingInter is false.
     */
    public void showInter(String reason, LeyoInterAdCallback leyoInterAdCallback) {
        mLeyoInterAdCallback = leyoInterAdCallback;
        mInterReason = reason;
        if (LeyoMax.getInstance().isInterAdReady()) {
            mHandler.sendEmptyMessage(SHOW_INTER);
        } else {
            if (mLeyoInterAdCallback != null) {
                mLeyoInterAdCallback.onInterAdDisplayFailed("-1", "正在努力加载中,请稍后再试...");
            }
            if (!isLoadingInter) {
                Log.v(TAG, "------->>>>>>>>start to load inter........... ");
                mHandler.sendEmptyMessage(LOAD_INTER);
            } else {
                Log.e(TAG, "------->>>>>>>>inter is loading........... ");
            }
        }
    }


    /**
     * Caller state for banners. showBanner replaces it, and the listener in loadBanner reads it
     * when each event arrives.
     */
    private LeyoBannerAdCallback mLeyoBannerAdCallback;
    private double mBannerRevenue;
    private String mBannerReason = "";

    private boolean isLoadingBanner = false;

    /**
     * Every banner load comes from showBanner's not-ready branch or from hideBanner. The listener
     * forwards each event to the callback that was stored most recently.
     */
    private void loadBanner() {
        isLoadingBanner = true;
        LeyoMax.getInstance().loadBannerAd(Contants.APPLOVIN_BANNER_ID, new LeyoBannerAdCallback() {
            @Override
            public void onBannerAdLoaded() {
                isLoadingBanner = false;
                if (mLeyoBannerAdCallback != null) {
                    mLeyoBannerAdCallback.onBannerAdLoaded();
                }
            }

            @Override
            public void onBannerAdLoadFailed(String code, String message) {
                isLoadingBanner = false;
                if (mLeyoBannerAdCallback != null) {
                    mLeyoBannerAdCallback.onBannerAdLoadFailed(code, message);
                }
            }

            @Override
            public void onBannerAdDisplayed(double revenue) {
                mBannerRevenue = revenue;

                if (mLeyoBannerAdCallback != null) {
                    mLeyoBannerAdCallback.onBannerAdDisplayed(revenue);
                }

                //Thinking Data 横幅开始事件
                try {
                    JSONObject videoTrack = new JSONObject();
                    videoTrack.put("view_reason", mBannerReason);
                    ThinkingAnalyticsSDKUtil.track("banner_start", videoTrack);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBannerAdClicked() {
                if (mLeyoBannerAdCallback != null) {
                    mLeyoBannerAdCallback.onBannerAdClicked();
                }
            }

            @Override
            public void onBannerAdHidden() {
                if (mLeyoBannerAdCallback != null) {
                    mLeyoBannerAdCallback.onBannerAdHidden();
                }
                //Thinking Data 横幅结束事件
                try {
                    JSONObject adJson = new JSONObject();
                    adJson.put("view_ecpm", mBannerRevenue);
                    ThinkingAnalyticsSDKUtil.track("banner_ecpm", adJson);

                    JSONObject videoEnd = new JSONObject();
                    videoEnd.put("view_reason", mBannerReason);
                    // Unlike the interstitial end event, the banner end event carries only
                    // view_reason and no view_complete.
                    ThinkingAnalyticsSDKUtil.track("banner_end", videoEnd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBannerAdDisplayFailed(String code, String message) {
                if (mLeyoBannerAdCallback != null)
                    mLeyoBannerAdCallback.onBannerAdDisplayFailed(code, message);
            }
        });
    }

    /**
     * Set only when a show is dispatched, and cleared when a show finds nothing ready or when
     * hideBanner acts.
     */
    private boolean isShowBanner = false;

    /**
     * isShowBanner records only whether a show was dispatched and not hidden since. hideBanner
     * uses it to decide whether there is anything to hide.
     */
    public void showBanner(String reason, LeyoBannerAdCallback leyoBannerAdCallback) {
        mBannerReason = reason;
        mLeyoBannerAdCallback = leyoBannerAdCallback;
        // The flag is set before the message is posted, so a hideBanner call that arrives before
        // the show runs still sees a banner to hide.
        if (LeyoMax.getInstance().isBannerReady()) {
            isShowBanner = true;
            mHandler.sendEmptyMessage(SHOW_BANNER);
        } else {
            isShowBanner = false;
            if (mLeyoBannerAdCallback != null)
                mLeyoBannerAdCallback.onBannerAdDisplayFailed("-1", "正在努力加载中,请稍后再试...");
            // A failed show queues a load unless one is running. The caller must call showBanner
            // again once onBannerAdLoaded arrives.
            if (!isLoadingBanner) {
                Log.v(TAG, "------->>>>>>>>start to load banner........... ");
                mHandler.sendEmptyMessage(LOAD_BANNER);
            } else {
                Log.e(TAG, "------->>>>>>>>banner is loading........... ");
            }
        }
    }


    /**
     * Does nothing while a banner load is in flight, and isShowBanner is left as it was.
     * Otherwise, when a banner is shown, it clears the flag and hides the banner directly on the
     * calling thread, not through mHandler. It then queues a fresh load so the next showBanner can
     * find one ready.
     */
    public void hideBanner() {
        if (isLoadingBanner) return;
        if (isShowBanner) {
            isShowBanner = false;
            LeyoMax.getInstance().hideBannerAd();
            mHandler.sendEmptyMessage(LOAD_BANNER);
        }
    }
    
}
