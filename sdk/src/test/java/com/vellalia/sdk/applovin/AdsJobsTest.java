/*
 * Runs each ad job through LeyoBridgeUtil and the AppLovin classes on the Robolectric main looper,
 * checking the replies to the game object in the order they come. It also checks what
 * ThinkingAnalytics and AppsFlyer wrote to the log and what FirebaseEvents recorded. Shown ads
 * move on only as the looper's clock advances, so play() stands for the user watching.
 */
package com.vellalia.sdk.applovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.vellalia.sdk.Contants;
import com.vellalia.sdk.FirebaseEvents;
import com.vellalia.sdk.LeyoBridgeUtil;
import com.vellalia.sdk.SdkTestBase;
import com.vellalia.sdk.abroad.firebase.LeyoFirebase;
import com.vellalia.sdk.abroad.thirdPartyAd.max.LeyoMax;
import com.vellalia.sdk.abroad.util.SpCache;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The ad jobs through LeyoBridgeUtil, ApplovinMaxAd and LeyoMax, with the events they send.
 */
@Config(shadows = FirebaseEvents.class)
public class AdsJobsTest extends SdkTestBase {

    /**
     * Keeps only the message texts, in log order, so a test can look for one exact line.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Advances the main looper's clock by the given seconds and runs every task due by then; the
     * ad callbacks that wait on time fire here.
     */
    private static void play(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void rewardVideoIsShownRewardedAndLoadedAgain() throws Exception {
        // FirebaseEvents.logged is static, so it is cleared before init; otherwise events from
        // earlier tests would shift the list compared at the end.
        FirebaseEvents.logged.clear();
        initSdk();
        await(() -> LeyoMax.getInstance().isRewardVideoAdReady());
        LeyoBridgeUtil.showRewardVideoAd("Game", "OnReward", "level_end");
        // The started reply carries the ad's ecpm, 0.0125, the same figure later sent to AppsFlyer
        // and Firebase as revenue.
        assertEquals("{\"result\":\"ad_reward_started\",\"ecpm\":\"0.0125\"}", reply("Game", "OnReward"));
        MaxRewardedAd.getInstance(Contants.APPLOVIN_REWARD_ID, activity).click();
        assertEquals("ad_reward_clicked", replyJson("Game", "OnReward").getString("result"));
        // Five seconds of clock let the reward ad finish; the finished reply comes before the
        // closed one.
        play(5);
        assertEquals("ad_reward_finished", replyJson("Game", "OnReward").getString("result"));
        assertEquals("ad_reward_closed", replyJson("Game", "OnReward").getString("result"));
        // After closing, a new reward ad is loaded, so ready turns true again.
        await(() -> LeyoMax.getInstance().isRewardVideoAdReady());

        assertTrue(logs("ThinkingAnalytics").contains("track rewardad_start {\"Channel\":\"google_play\","
                + "\"view_reason\":\"level_end\"} -> " + Contants.TA_SERVER_URL));
        assertTrue(logs("ThinkingAnalytics").contains("track rewardad_end {\"Channel\":\"google_play\","
                + "\"view_reason\":\"level_end\",\"view_complete\":true} -> " + Contants.TA_SERVER_URL));
        assertTrue(logs("AppsFlyer").contains("logEvent rewardad_start {}"));
        assertTrue(logs("AppsFlyer").contains("logEvent af_rv_ad_view {af_currency=USD, af_revenue=0.0125}"));
        // Firebase order: the click, rewardad_start, the impression with its revenue, then
        // rewardad_end.
        assertEquals("[click_button, rewardad_start, ad_impression ad_format=REWARDED ad_platform=appLovin "
                + "ad_source=AppLovin ad_unit_name=" + Contants.APPLOVIN_REWARD_ID + " currency=USD value=0.0125, "
                + "rewardad_end]", FirebaseEvents.logged.toString());
    }

    @Test
    public void interstitialFailsUntilLoadedThenShowsAndCloses() throws Exception {
        initSdk();
        // Nothing is loaded yet, so one show call gives two replies in turn: display, then failed
        // with ecpm 0.0.
        LeyoBridgeUtil.showInterAd("Game", "OnInter", "pause");
        assertEquals("ad_inter_display", replyJson("Game", "OnInter").getString("result"));
        assertEquals("{\"result\":\"ad_inter_failed\",\"ecpm\":\"0.0\"}", reply("Game", "OnInter"));
        await(() -> LeyoMax.getInstance().isInterAdReady());
        LeyoBridgeUtil.showInterAd("Game", "OnInter", "pause");
        assertEquals("{\"result\":\"ad_inter_display\",\"ecpm\":\"5.0\"}", reply("Game", "OnInter"));
        assertEquals("{\"result\":\"ad_inter_displayed\",\"ecpm\":\"0.006\"}", reply("Game", "OnInter"));
        play(3);
        assertEquals("ad_inter_closed", replyJson("Game", "OnInter").getString("result"));
        assertTrue(logs("ThinkingAnalytics").contains("track insertadad_end {\"Channel\":\"google_play\","
                + "\"view_reason\":\"pause\",\"view_complete\":true} -> " + Contants.TA_SERVER_URL));
    }

    @Test
    public void bannerShowsAtTheBottomAndHides() throws Exception {
        initSdk();
        ViewGroup content = activity.findViewById(android.R.id.content);
        LeyoBridgeUtil.showBannerAd("home");
        await(() -> LeyoMax.getInstance().isBannerReady());
        // The first call finds no banner ready; only this second call, made after the load, adds
        // the banner to the content view.
        LeyoBridgeUtil.showBannerAd("home");
        // The banner is added as the last child of android.R.id.content.
        await(() -> content.getChildAt(content.getChildCount() - 1) instanceof MaxAdView);
        MaxAdView banner = (MaxAdView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        await(() -> logs("ThinkingAnalytics").contains("track banner_start {\"Channel\":\"google_play\","
                + "\"view_reason\":\"home\"} -> " + Contants.TA_SERVER_URL));

        LeyoBridgeUtil.hideBannerAd();
        // Hiding detaches the view at once, while banner_end may be logged later, hence the await.
        assertNull(banner.getParent());
        await(() -> logs("ThinkingAnalytics").contains("track banner_end {\"Channel\":\"google_play\","
                + "\"view_reason\":\"home\"} -> " + Contants.TA_SERVER_URL));
    }

    @Test
    public void adRevenueIsSummedUntilItReachesOneCent() throws Exception {
        FirebaseEvents.logged.clear();
        initSdk();
        // 0.004 is under 0.01, so it is only added to TaichiTroasCache; each call also logs one
        // Ad_Impression_Revenue.
        LeyoFirebase.getInstance().adsRevenueEvent(activity, 0.004);
        assertEquals(0.004f, SpCache.getFloat(activity, "TaichiTroasCache"), 1e-6);
        // 0.004 plus 0.007 gives 0.011, which reaches 0.01. The cache goes back to 0 and
        // Total_Ads_Revenue_001 is logged with the sum, whose float text starts with 0.01.
        LeyoFirebase.getInstance().adsRevenueEvent(activity, 0.007);
        assertEquals(0f, SpCache.getFloat(activity, "TaichiTroasCache"), 0);
        assertEquals(3, FirebaseEvents.logged.size());
        assertEquals("Ad_Impression_Revenue currency=USD value=0.007", FirebaseEvents.logged.get(1));
        assertTrue(FirebaseEvents.logged.get(2).startsWith("Total_Ads_Revenue_001 currency=USD value=0.01"));
    }
}
