package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

/**
 * Stand-in for AppLovin MAX's MaxAdView (ads are not rebuilt): a banner drawn as a dark bar with
 * the text "Ad". loadAd serves a banner for any ad unit and answers onAdLoaded. Once loaded, the
 * banner counts as shown while the view is attached to a window and visible (its own visibility
 * and its parents'; the window's is not asked): when it becomes shown the listener gets
 * onAdDisplayed and the revenue listener onAdRevenuePaid, one impression each time; when it stops
 * being shown (hidden or detached) the listener gets onAdHidden. Loading again while shown ends
 * that impression and starts one for the new ad. There is no auto-refresh. destroy stops all
 * later events. Listeners are answered on the main looper; each event goes to the listeners set
 * when it happened.
 */
public class MaxAdView extends FrameLayout {
    private static final int BACKGROUND_COLOR = 0xFF37474F;

    private final String adUnitId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private StandInAd loadedAd;
    private boolean detaching;
    private boolean shown;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        setBackgroundColor(BACKGROUND_COLOR);
        TextView label = new TextView(activity);
        label.setText("Ad");
        label.setTextColor(Color.WHITE);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (shown) {
                    // The banner on screen is replaced: its impression ends here.
                    setShown(false);
                }
                loadedAd = new StandInAd(adUnitId, MaxAdFormat.BANNER);
                StandInAd.log(getContext(), "onAdLoaded " + loadedAd);
                if (listener != null) {
                    listener.onAdLoaded(loadedAd);
                }
                updateShown();
            }
        });
    }

    /**
     * Stops all later events of this view; it does not take the view out of its parent.
     */
    public void destroy() {
        destroyed = true;
        shown = false;
        loadedAd = null;
        listener = null;
        revenueListener = null;
    }

    /**
     * The stand-in's own hook for tests (not part of MAX): a click on the banner. Answers
     * onAdClicked and returns true while the banner is shown; returns false otherwise.
     */
    public boolean click() {
        if (!shown) {
            return false;
        }
        final MaxAd ad = loadedAd;
        final MaxAdViewAdListener l = listener;
        StandInAd.log(getContext(), "onAdClicked " + ad);
        if (l != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onAdClicked(ad);
                }
            });
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateShown();
    }

    @Override
    protected void onDetachedFromWindow() {
        detaching = true;
        updateShown();
        detaching = false;
        super.onDetachedFromWindow();
    }

    /**
     * Called when this view's or a parent's visibility changes while attached (and on attach).
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateShown();
    }

    // Shown = loaded, attached and visible up the parent chain. The window's own visibility is not
    // asked: under Robolectric an activity's window never reports VISIBLE.
    private void updateShown() {
        boolean nowShown = !destroyed && loadedAd != null && !detaching && isAttachedToWindow() && isShown();
        if (nowShown != shown) {
            setShown(nowShown);
        }
    }

    private void setShown(boolean nowShown) {
        shown = nowShown;
        final MaxAd ad = loadedAd;
        final MaxAdViewAdListener l = listener;
        if (nowShown) {
            StandInAd.log(getContext(), "onAdDisplayed " + ad);
            final MaxAdRevenueListener r = revenueListener;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (l != null) {
                        l.onAdDisplayed(ad);
                    }
                    if (r != null) {
                        r.onAdRevenuePaid(ad);
                    }
                }
            });
        } else {
            StandInAd.log(getContext(), "onAdHidden " + ad);
            if (l != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onAdHidden(ad);
                    }
                });
            }
        }
    }
}
