package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

/**
 * Stand-in for AppLovin MAX's MaxAdView (ads are not rebuilt): a dark bar with the text "Ad".
 * loadAd serves a banner for any ad unit. Once loaded it counts as shown while it is attached and
 * visible: becoming shown answers onAdDisplayed and the revenue listener's onAdRevenuePaid, and
 * ceasing to be shown answers onAdHidden. destroy ends its events. Listeners are answered on the
 * main looper.
 */
public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private StandInAd ad;
    private boolean shown;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        setBackgroundColor(0xFF37474F);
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
        handler.post(() -> {
            if (listener != null) {
                ad = new StandInAd(adUnitId, MaxAdFormat.BANNER);
                listener.onAdLoaded(ad);
                update(isAttachedToWindow());
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        update(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        update(false);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        update(isAttachedToWindow());
    }

    private void update(boolean attached) {
        boolean nowShown = ad != null && listener != null && attached && isShown();
        if (nowShown == shown) {
            return;
        }
        shown = nowShown;
        MaxAdViewAdListener l = listener;
        MaxAdRevenueListener r = revenueListener;
        StandInAd shownAd = ad;
        handler.post(() -> {
            if (nowShown) {
                l.onAdDisplayed(shownAd);
                if (r != null) {
                    r.onAdRevenuePaid(shownAd);
                }
            } else if (l != null) {
                l.onAdHidden(shownAd);
            }
        });
    }
}
