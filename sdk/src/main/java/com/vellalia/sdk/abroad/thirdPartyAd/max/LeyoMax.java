/*
 * Wraps AppLovin MAX for reward video, interstitial and banner ads. initSDK must run first,
 * because it stores the activity that every load and show uses. Each load gets the ad object for a
 * unit id, attaches a listener that maps MAX events onto the given callback along with the shared
 * revenue listener, then starts loading. The show and ready methods act on the object from the
 * latest load. Revenue from all three formats goes through mRevenueListener to one optional
 * callback, set with setMaxAdRevenueCallback.
 */
package com.vellalia.sdk.abroad.thirdPartyAd.max;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoAdInitCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoBannerAdCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoInterAdCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoMaxRevenuePaidCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoRewardVideoAdCallback;
import com.vellalia.sdk.abroad.util.DensityUtil;
import com.vellalia.sdk.abroad.util.Logger;

/**
 * AppLovin MAX 广告: reward video, interstitial and banner. Each MAX event goes to the callback
 * given with the load of that ad; error codes are passed as text.
 */
public class LeyoMax {

    private static LeyoMax instance;

    /**
     * Set by initSDK and used to create every ad and to host the banner, so loads before init get
     * a null activity.
     */
    private Activity mActivity;
    /**
     * Optional; while it is null, revenue events are only logged.
     */
    private LeyoMaxRevenuePaidCallback mRevenuePaidCallback;
    /**
     * Latest reward ad; showRewardVideoAd needs a prior load, while isRewardVideoAdReady checks
     * for null itself.
     */
    private MaxRewardedAd mRewardedAd;
    private MaxInterstitialAd mInterstitialAd;
    /**
     * Current banner view; it stays detached until showBannerAd, and the next loadBannerAd
     * destroys and replaces it.
     */
    private MaxAdView mBannerView;
    /**
     * Reset to false on each loadBannerAd and set true only by that banner's onAdLoaded; hiding
     * the banner does not clear it.
     */
    private boolean isBannerLoaded;

    /**
     * Made on the first call and then reused.
     */
    public static LeyoMax getInstance() {
        if (instance == null) {
            synchronized (LeyoMax.class) {
                instance = new LeyoMax();
            }
        }
        return instance;
    }

    // 所有广告的收益回调
    private final MaxAdRevenueListener mRevenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            // Shared by all three ad types: it logs the format label and revenue, then forwards
            // the ad when a callback is set.
            Logger.logInfo("LeyoMax onAdRevenuePaid: " + ad.getFormat().getLabel() + " " + ad.getRevenue());
            if (mRevenuePaidCallback != null) {
                mRevenuePaidCallback.onAdRevenuePaid(ad);
            }
        }
    };

    /**
     * initAdCallback may be null; when it is given, it runs once the SDK reports init, and the
     * config is not passed on.
     */
    public void initSDK(Activity activity, boolean isDebug, final LeyoAdInitCallback initAdCallback) {
        mActivity = activity;
        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        sdk.getSettings().setVerboseLogging(isDebug);
        sdk.setMediationProvider("max");
        sdk.initializeSdk(config -> {
            Logger.logInfo("LeyoMax initSDK: initialized");
            if (initAdCallback != null) {
                initAdCallback.onInitialized();
            }
        });
    }

    /**
     * Can be set at any time, and passing null stops the forwarding.
     */
    public void setMaxAdRevenueCallback(LeyoMaxRevenuePaidCallback revenuePaidCallback) {
        mRevenuePaidCallback = revenuePaidCallback;
    }

    /**
     * 加载激励广告. The reward is reported as completed and the hidden ad as closed.
     */
    public void loadRewardVideoAd(String adUnitId, final LeyoRewardVideoAdCallback callback) {
        // The reward ad comes from MaxRewardedAd.getInstance, while the interstitial gets a new
        // object on each load.
        mRewardedAd = MaxRewardedAd.getInstance(adUnitId, mActivity);
        mRewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                callback.onRewardVideoAdLoaded();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // MAX error codes are passed on as text, so an int code of 5 arrives as "5".
                callback.onRewardVideoAdLoadFailed(String.valueOf(error.getCode()), error.getMessage());
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                // The display event is reported as the video's start and carries that ad's
                // revenue.
                callback.onRewardVideoAdStarted(ad.getRevenue());
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                callback.onRewardVideoAdClosed();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                callback.onRewardVideoAdClicked();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                callback.onRewardVideoAdDisplayFailed(String.valueOf(error.getCode()), error.getMessage());
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                callback.onRewardVideoAdCompleted();
            }
        });
        mRewardedAd.setRevenueListener(mRevenueListener);
        mRewardedAd.loadAd();
    }

    public void showRewardVideoAd() {
        // Needs a prior loadRewardVideoAd, because mRewardedAd is null until then;
        // isRewardVideoAdReady tells whether an ad is ready to show.
        mRewardedAd.showAd();
    }

    public boolean isRewardVideoAdReady() {
        // False before any load, and after a load until MAX reports the ad ready.
        return mRewardedAd != null && mRewardedAd.isReady();
    }

    /**
     * 加载插屏广告
     */
    public void loadInterAd(String adUnitId, final LeyoInterAdCallback callback) {
        // Each load makes a new interstitial object, and the field's earlier object and listener
        // are let go.
        mInterstitialAd = new MaxInterstitialAd(adUnitId, mActivity);
        mInterstitialAd.setListener(new com.applovin.mediation.MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                callback.onInterAdLoaded();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                callback.onInterAdLoadFailed(String.valueOf(error.getCode()), error.getMessage());
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                callback.onInterAdDisplayed(ad.getRevenue());
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                callback.onInterAdHidden();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                callback.onInterAdClicked();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                callback.onInterAdDisplayFailed(String.valueOf(error.getCode()), error.getMessage());
            }
        });
        mInterstitialAd.setRevenueListener(mRevenueListener);
        mInterstitialAd.loadAd();
    }

    public void showInterAd() {
        // Like showRewardVideoAd, this needs a prior loadInterAd.
        mInterstitialAd.showAd();
    }

    public boolean isInterAdReady() {
        return mInterstitialAd != null && mInterstitialAd.isReady();
    }

    /**
     * 加载横幅广告. A new banner view replaces the previous one, which leaves the layout.
     */
    public void loadBannerAd(String adUnitId, final LeyoBannerAdCallback callback) {
        // An earlier banner is taken out of the layout and destroyed before the new view replaces
        // it, so only one banner view is held at a time.
        if (mBannerView != null) {
            hideBannerAd();
            mBannerView.destroy();
        }
        // Cleared before the new load so isBannerReady reads false until this banner loads.
        isBannerLoaded = false;
        // The new view is not added to the layout here; showBannerAd does that.
        mBannerView = new MaxAdView(adUnitId, mActivity);
        mBannerView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                isBannerLoaded = true;
                callback.onBannerAdLoaded();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                callback.onBannerAdLoadFailed(String.valueOf(error.getCode()), error.getMessage());
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                callback.onBannerAdDisplayed(ad.getRevenue());
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                callback.onBannerAdHidden();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                callback.onBannerAdClicked();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                callback.onBannerAdDisplayFailed(String.valueOf(error.getCode()), error.getMessage());
            }

            // Expand and collapse events are not forwarded to the callback.
            @Override
            public void onAdExpanded(MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
            }
        });
        mBannerView.setRevenueListener(mRevenueListener);
        mBannerView.loadAd();
    }

    /**
     * Shows the banner at the bottom of the activity's content, 50 dp high.
     */
    public void showBannerAd() {
        // Adds the view only when it has no parent, because a view with a parent cannot be added
        // again; it needs a prior loadBannerAd and may run before the banner has loaded.
        if (mBannerView.getParent() == null) {
            ViewGroup content = mActivity.findViewById(android.R.id.content);
            // Width MATCH_PARENT and a height of 50 dp, converted to pixels by DensityUtil, pinned
            // to the bottom with Gravity.BOTTOM.
            content.addView(mBannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtil.dp2px(mActivity, 50), Gravity.BOTTOM));
        }
    }

    public boolean isBannerReady() {
        // True once the current banner has loaded; it does not tell whether the banner is shown.
        return isBannerLoaded;
    }

    public void hideBannerAd() {
        // Keeps the view and its loaded ad, so showBannerAd can attach it again; it does nothing
        // when there is no banner or the banner is already detached.
        if (mBannerView != null && mBannerView.getParent() != null) {
            ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
        }
    }
}
