package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AppLovin MAX's MaxRewardedAd (ads are not rebuilt). One instance per ad unit. It
 * loads and shows as described in FullscreenAd; a rewarded video stays on screen for 5 s, then
 * the listener gets onUserRewarded (1 "coins") and onAdHidden. click() reports a click while the
 * video is on screen.
 */
public class MaxRewardedAd extends FullscreenAd {
    /** How long a rewarded video stays on screen. */
    static final long DURATION_MILLIS = 5000;

    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    private static final MaxReward REWARD = new MaxReward() {
        @Override
        public String getLabel() {
            return "coins";
        }

        @Override
        public int getAmount() {
            return 1;
        }

        @Override
        public String toString() {
            return "MaxReward{amount=1, label=coins}";
        }
    };

    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, MaxAdFormat.REWARDED, DURATION_MILLIS, activity);
    }

    /**
     * The activity is kept from the first call for an ad unit; later calls return that instance.
     */
    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = INSTANCES.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId, activity);
            INSTANCES.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        setAdListener(listener);
    }

    @Override
    void onAdFinished(MaxAd ad) {
        StandInAd.log(getActivity(), "onUserRewarded " + ad + " " + REWARD);
        MaxAdListener l = getAdListener();
        if (l instanceof MaxRewardedAdListener) {
            ((MaxRewardedAdListener) l).onUserRewarded(ad, REWARD);
        }
    }
}
