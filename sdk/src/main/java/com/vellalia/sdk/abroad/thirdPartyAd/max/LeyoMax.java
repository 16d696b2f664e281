package com.vellalia.sdk.abroad.thirdPartyAd.max;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoAdInitCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoBannerAdCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoInterAdCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoMaxRevenuePaidCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoRewardVideoAdCallback;
import com.vellalia.sdk.abroad.util.DensityUtil;
import com.vellalia.sdk.abroad.util.Logger2;

/**
 * AppLovin MAX 广告: reward video, interstitial and banner. Every MAX event is passed to the
 * callback given with the latest load of that format; error codes are passed as text
 * (String.valueOf(MaxError.getCode())). Failures found here, before MAX is asked (no activity, no
 * ad unit, nothing loaded), are reported with code "-1".
 */
public class LeyoMax {

    private static final String MEDIATION_PROVIDER = "max";
    // 横幅高度 (dp)
    private static final int BANNER_HEIGHT_DP = 50;

    private static volatile LeyoMax instance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Activity mActivity;
    // 广告收益回调, shared by all formats
    private volatile LeyoMaxRevenuePaidCallback mRevenuePaidCallback;

    // 激励广告
    private volatile MaxRewardedAd mRewardedAd;
    private LeyoRewardVideoAdCallback mRewardVideoAdCallback;

    // 插屏广告
    private volatile MaxInterstitialAd mInterstitialAd;
    private String mInterAdUnitId;
    private LeyoInterAdCallback mInterAdCallback;

    // 横幅广告: the view is only touched on the main thread
    private MaxAdView mBannerView;
    private volatile boolean isBannerLoaded;
    private LeyoBannerAdCallback mBannerAdCallback;

    public static LeyoMax getInstance() {
        if (instance == null) {
            synchronized (LeyoMax.class) {
                if (instance == null) {
                    instance = new LeyoMax();
                }
            }
        }
        return instance;
    }

    /**
     * Every ad's revenue-paid event goes here: one call per impression of any format.
     */
    private final MaxAdRevenueListener mRevenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            Logger2.logInfo("LeyoMax onAdRevenuePaid: " + ad.getFormat().getLabel() + " " + ad.getRevenue());
            LeyoMaxRevenuePaidCallback callback = mRevenuePaidCallback;
            if (callback != null) {
                callback.onAdRevenuePaid(ad);
            }
        }
    };

    /**
     * Verbose logging follows isDebug. initAdCallback is answered once MAX reports it is
     * initialized; with no activity it is never answered.
     */
    public void initSDK(Activity activity, boolean isDebug, final LeyoAdInitCallback initAdCallback) {
        mActivity = activity;
        if (mActivity == null) {
            Logger2.logError("LeyoMax initSDK: activity is null");
            return;
        }
        AppLovinSdk sdk = AppLovinSdk.getInstance(mActivity);
        sdk.getSettings().setVerboseLogging(isDebug);
        sdk.setMediationProvider(MEDIATION_PROVIDER);
        sdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration config) {
                Logger2.logInfo("LeyoMax initSDK: initialized");
                if (initAdCallback != null) {
                    initAdCallback.onInitialized();
                }
            }
        });
    }

    /**
     * Replaces any earlier callback; applies to ads already loaded too.
     */
    public void setMaxAdRevenueCallback(LeyoMaxRevenuePaidCallback revenuePaidCallback) {
        mRevenuePaidCallback = revenuePaidCallback;
    }

    // ---------------------------------------------------------------- 激励广告

    /**
     * MAX keeps one rewarded ad per ad unit; each load sets a new listener on it, so the events of
     * an ad (even one loaded earlier) go to the latest callback.
     */
    public void loadRewardVideoAd(String adUnitId, final LeyoRewardVideoAdCallback rewardVideoAdCallback) {
        mRewardVideoAdCallback = rewardVideoAdCallback;
        if (mActivity == null || TextUtils.isEmpty(adUnitId)) {
            String message = mActivity == null ? "activity is null, call initSDK first" : "adUnitId is empty";
            Logger2.logError("LeyoMax loadRewardVideoAd: " + message);
            if (rewardVideoAdCallback != null) {
                rewardVideoAdCallback.onRewardVideoAdLoadFailed("-1", message);
            }
            return;
        }
        MaxRewardedAd rewardedAd = MaxRewardedAd.getInstance(adUnitId, mActivity);
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                Logger2.logInfo("LeyoMax reward onAdLoaded: " + ad.getAdUnitId());
                if (rewardVideoAdCallback != null) {
                    rewardVideoAdCallback.onRewardVideoAdLoaded();
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Logger2.logError("LeyoMax reward onAdLoadFailed: " + error.getCode() + " " + error.getMessage());
                if (rewardVideoAdCallback != null) {
                    rewardVideoAdCallback.onRewardVideoAdLoadFailed(code(error), error.getMessage());
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                Logger2.logInfo("LeyoMax reward onAdDisplayed: " + ad.getRevenue());
                if (rewardVideoAdCallback != null) {
                    rewardVideoAdCallback.onRewardVideoAdStarted(ad.getRevenue());
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                Logger2.logInfo("LeyoMax reward onAdHidden");
                if (rewardVideoAdCallback != null) {
                    rewardVideoAdCallback.onRewardVideoAdClosed();
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                Logger2.logInfo("LeyoMax reward onAdClicked");
                if (rewardVideoAdCallback != null) {
                    rewardVideoAdCallback.onRewardVideoAdClicked();
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Logger2.logError("LeyoMax reward onAdDisplayFailed: " + error.getCode() + " " + error.getMessage());
                if (rewardVideoAdCallback != null) {
                    rewardVideoAdCallback.onRewardVideoAdDisplayFailed(code(error), error.getMessage());
                }
            }

            // 奖励发放 = 观看完成
            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                Logger2.logInfo("LeyoMax reward onUserRewarded: " + reward.getAmount() + " " + reward.getLabel());
                if (rewardVideoAdCallback != null) {
                    rewardVideoAdCallback.onRewardVideoAdCompleted();
                }
            }
        });
        rewardedAd.setRevenueListener(mRevenueListener);
        mRewardedAd = rewardedAd;
        rewardedAd.loadAd();
    }

    /**
     * With nothing ever loaded the callback gets display failed ("-1"); otherwise MAX shows the ad
     * or answers display failed itself.
     */
    public void showRewardVideoAd() {
        MaxRewardedAd rewardedAd = mRewardedAd;
        if (rewardedAd == null) {
            Logger2.logError("LeyoMax showRewardVideoAd: no reward video ad loaded");
            if (mRewardVideoAdCallback != null) {
                mRewardVideoAdCallback.onRewardVideoAdDisplayFailed("-1", "reward video ad is not loaded");
            }
            return;
        }
        rewardedAd.showAd();
    }

    /**
     * 是否有激励广告
     */
    public boolean isRewardVideoAdReady() {
        MaxRewardedAd rewardedAd = mRewardedAd;
        return rewardedAd != null && rewardedAd.isReady();
    }

    // ---------------------------------------------------------------- 插屏广告

    /**
     * The interstitial object is kept and loaded again while the ad unit stays the same; each load
     * sets a new listener, so events go to the latest callback.
     */
    public void loadInterAd(String adUnitId, final LeyoInterAdCallback interAdCallback) {
        mInterAdCallback = interAdCallback;
        if (mActivity == null || TextUtils.isEmpty(adUnitId)) {
            String message = mActivity == null ? "activity is null, call initSDK first" : "adUnitId is empty";
            Logger2.logError("LeyoMax loadInterAd: " + message);
            if (interAdCallback != null) {
                interAdCallback.onInterAdLoadFailed("-1", message);
            }
            return;
        }
        MaxInterstitialAd interstitialAd = mInterstitialAd;
        if (interstitialAd == null || !adUnitId.equals(mInterAdUnitId)) {
            interstitialAd = new MaxInterstitialAd(adUnitId, mActivity);
            mInterAdUnitId = adUnitId;
        }
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                Logger2.logInfo("LeyoMax inter onAdLoaded: " + ad.getAdUnitId());
                if (interAdCallback != null) {
                    interAdCallback.onInterAdLoaded();
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Logger2.logError("LeyoMax inter onAdLoadFailed: " + error.getCode() + " " + error.getMessage());
                if (interAdCallback != null) {
                    interAdCallback.onInterAdLoadFailed(code(error), error.getMessage());
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                Logger2.logInfo("LeyoMax inter onAdDisplayed: " + ad.getRevenue());
                if (interAdCallback != null) {
                    interAdCallback.onInterAdDisplayed(ad.getRevenue());
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                Logger2.logInfo("LeyoMax inter onAdHidden");
                if (interAdCallback != null) {
                    interAdCallback.onInterAdHidden();
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                Logger2.logInfo("LeyoMax inter onAdClicked");
                if (interAdCallback != null) {
                    interAdCallback.onInterAdClicked();
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Logger2.logError("LeyoMax inter onAdDisplayFailed: " + error.getCode() + " " + error.getMessage());
                if (interAdCallback != null) {
                    interAdCallback.onInterAdDisplayFailed(code(error), error.getMessage());
                }
            }
        });
        interstitialAd.setRevenueListener(mRevenueListener);
        mInterstitialAd = interstitialAd;
        interstitialAd.loadAd();
    }

    /**
     * Same as showRewardVideoAd: "-1" when nothing was ever loaded, otherwise MAX answers.
     */
    public void showInterAd() {
        MaxInterstitialAd interstitialAd = mInterstitialAd;
        if (interstitialAd == null) {
            Logger2.logError("LeyoMax showInterAd: no inter ad loaded");
            if (mInterAdCallback != null) {
                mInterAdCallback.onInterAdDisplayFailed("-1", "inter ad is not loaded");
            }
            return;
        }
        interstitialAd.showAd();
    }

    /**
     * 是否有插屏广告
     */
    public boolean isInterAdReady() {
        MaxInterstitialAd interstitialAd = mInterstitialAd;
        return interstitialAd != null && interstitialAd.isReady();
    }

    // ---------------------------------------------------------------- 横幅广告

    /**
     * Every load makes a new banner view. The previous one is first taken out of the layout (so a
     * banner still on screen reports hidden) and destroyed. The events of each view go to the
     * callback given with its own load. Runs on the main thread (posted there if needed).
     */
    public void loadBannerAd(final String adUnitId, final LeyoBannerAdCallback bannerAdCallback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                mBannerAdCallback = bannerAdCallback;
                if (mBannerView != null) {
                    removeFromParent(mBannerView);
                    mBannerView.destroy();
                    mBannerView = null;
                }
                isBannerLoaded = false;
                if (mActivity == null || TextUtils.isEmpty(adUnitId)) {
                    String message = mActivity == null ? "activity is null, call initSDK first" : "adUnitId is empty";
                    Logger2.logError("LeyoMax loadBannerAd: " + message);
                    if (bannerAdCallback != null) {
                        bannerAdCallback.onBannerAdLoadFailed("-1", message);
                    }
                    return;
                }
                final MaxAdView bannerView = new MaxAdView(adUnitId, mActivity);
                bannerView.setListener(new MaxAdViewAdListener() {
                    @Override
                    public void onAdLoaded(MaxAd ad) {
                        Logger2.logInfo("LeyoMax banner onAdLoaded: " + ad.getAdUnitId());
                        if (bannerView == mBannerView) {
                            isBannerLoaded = true;
                        }
                        if (bannerAdCallback != null) {
                            bannerAdCallback.onBannerAdLoaded();
                        }
                    }

                    @Override
                    public void onAdLoadFailed(String adUnitId, MaxError error) {
                        Logger2.logError("LeyoMax banner onAdLoadFailed: " + error.getCode() + " " + error.getMessage());
                        if (bannerAdCallback != null) {
                            bannerAdCallback.onBannerAdLoadFailed(code(error), error.getMessage());
                        }
                    }

                    @Override
                    public void onAdDisplayed(MaxAd ad) {
                        Logger2.logInfo("LeyoMax banner onAdDisplayed: " + ad.getRevenue());
                        if (bannerAdCallback != null) {
                            bannerAdCallback.onBannerAdDisplayed(ad.getRevenue());
                        }
                    }

                    @Override
                    public void onAdHidden(MaxAd ad) {
                        Logger2.logInfo("LeyoMax banner onAdHidden");
                        if (bannerAdCallback != null) {
                            bannerAdCallback.onBannerAdHidden();
                        }
                    }

                    @Override
                    public void onAdClicked(MaxAd ad) {
                        Logger2.logInfo("LeyoMax banner onAdClicked");
                        if (bannerAdCallback != null) {
                            bannerAdCallback.onBannerAdClicked();
                        }
                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                        Logger2.logError("LeyoMax banner onAdDisplayFailed: " + error.getCode() + " " + error.getMessage());
                        if (bannerAdCallback != null) {
                            bannerAdCallback.onBannerAdDisplayFailed(code(error), error.getMessage());
                        }
                    }

                    @Override
                    public void onAdExpanded(MaxAd ad) {
                        Logger2.logInfo("LeyoMax banner onAdExpanded");
                    }

                    @Override
                    public void onAdCollapsed(MaxAd ad) {
                        Logger2.logInfo("LeyoMax banner onAdCollapsed");
                    }
                });
                bannerView.setRevenueListener(mRevenueListener);
                mBannerView = bannerView;
                bannerView.loadAd();
            }
        });
    }

    /**
     * Puts the loaded banner at the bottom of the activity's content, full width and 50 dp high.
     * With no loaded banner the callback gets display failed ("-1"). Runs on the main thread.
     */
    public void showBannerAd() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                MaxAdView bannerView = mBannerView;
                if (bannerView == null || !isBannerLoaded) {
                    Logger2.logError("LeyoMax showBannerAd: banner is not ready");
                    if (mBannerAdCallback != null) {
                        mBannerAdCallback.onBannerAdDisplayFailed("-1", "banner ad is not ready");
                    }
                    return;
                }
                if (bannerView.getParent() == null) {
                    // The banner is shown in the activity it was made with.
                    Activity activity = (Activity) bannerView.getContext();
                    ViewGroup content = activity.findViewById(android.R.id.content);
                    if (content == null) {
                        Logger2.logError("LeyoMax showBannerAd: activity has no content view");
                        if (mBannerAdCallback != null) {
                            mBannerAdCallback.onBannerAdDisplayFailed("-1", "activity has no content view");
                        }
                        return;
                    }
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            DensityUtil.dp2px(activity, BANNER_HEIGHT_DP),
                            Gravity.BOTTOM);
                    content.addView(bannerView, params);
                }
                bannerView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 是否有横幅广告: a banner is loaded (whether shown or not).
     */
    public boolean isBannerReady() {
        return isBannerLoaded;
    }

    /**
     * Takes the banner out of the layout (it reports hidden if it was shown). It stays loaded, so
     * showBannerAd can put it back. Runs on the main thread.
     */
    public void hideBannerAd() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mBannerView != null) {
                    removeFromParent(mBannerView);
                }
            }
        });
    }

    // MAX error code as the callbacks take it
    private static String code(MaxError error) {
        return String.valueOf(error.getCode());
    }

    private static void removeFromParent(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    // Runs now when already on the main thread, else posts there (views must only be touched on
    // the main thread).
    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }
}
