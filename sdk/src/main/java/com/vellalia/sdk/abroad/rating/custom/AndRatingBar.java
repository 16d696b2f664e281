package com.vellalia.sdk.abroad.rating.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

import com.vellalia.sdk.abroad.rating.RatingController;
import com.vellalia.sdk.abroad.util.ResourceIdUtil;

/**
 * Five-star RatingBar drawn with RatingBarDrawable. The star colors come from RatingController,
 * so its params must be set before this view is inflated.
 */
public class AndRatingBar extends RatingBar {
    private static final int STAR_COUNT = 5;

    private RatingBarDrawable drawable;
    private OnRatingChangeListener onRatingChangeListener;

    public AndRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumStars(STAR_COUNT);
        setStepSize(1f);
        int starId = ResourceIdUtil.getDrawableId(context, "leyo_rating_star");
        RatingController controller = RatingController.getInstance();
        // true skips the theme colors, which the tint lists passed here replace anyway.
        drawable = new RatingBarDrawable(new RatingLayerFactory(context, STAR_COUNT, starId, starId,
                controller.getGrayColorList(), null, controller.getStarColorList(), true));
        setProgressDrawable(drawable);
        super.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (onRatingChangeListener != null) {
                    onRatingChangeListener.onRatingChanged(AndRatingBar.this, rating, fromUser);
                }
            }
        });
    }

    /**
     * The stars have no intrinsic size, so the width follows the measured height: five stars at
     * the star image's aspect ratio, plus padding.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int starHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int width = Math.round(starHeight * drawable.getStarAspectRatio() * STAR_COUNT)
                + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0),
                getMeasuredHeightAndState());
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.onRatingChangeListener = listener;
    }

    public interface OnRatingChangeListener {
        void onRatingChanged(AndRatingBar ratingBar, float rating, boolean fromUser);
    }
}
