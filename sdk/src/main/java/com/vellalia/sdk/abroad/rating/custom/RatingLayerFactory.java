/*
 * Creates the three star layers for RatingBarDrawable and keeps the star count and optional tint
 * lists that RatingBarDrawable applies afterwards. Each layer wraps a fresh, mutated
 * TiledStarDrawable made from a drawable resource. Background uses backgroundResId and both
 * progress layers use progressResId, inside ClipDrawables that reveal a part from the left. Theme
 * colors come from attributes looked up by name unless skipThemeTint is set.
 */
package com.vellalia.sdk.abroad.rating.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import com.vellalia.sdk.abroad.util.ResourceIdUtil;

public class RatingLayerFactory {
    private Context context;
    private int starCount;
    private int backgroundResId;
    private int progressResId;
    /**
     * When true, no theme attribute is resolved, and the background and progress layers stay
     * untinted until a tint list is applied.
     */
    private boolean skipThemeTint;
    private ColorStateList backgroundTint;
    private ColorStateList secondaryProgressTint;
    private ColorStateList progressTint;

    public RatingLayerFactory(Context context, int starCount, int backgroundResId, int progressResId, ColorStateList backgroundTint, ColorStateList secondaryProgressTint, ColorStateList progressTint, boolean skipThemeTint) {
        this.context = context;
        this.starCount = starCount;
        this.backgroundResId = backgroundResId;
        this.progressResId = progressResId;
        this.skipThemeTint = skipThemeTint;
        this.backgroundTint = backgroundTint;
        this.secondaryProgressTint = secondaryProgressTint;
        this.progressTint = progressTint;
    }

    /**
     * Tints with the given color directly, with no theme lookup; createLayers passes 0 here.
     */
    private Drawable createClipDrawable(int resId,int tint) {
        return new ClipDrawable(buildTintedDrawable(resId,tint), Gravity.LEFT, ClipDrawable.HORIZONTAL);
    }

    /**
     * Background is tinted with colorControlHighlight and progress with colorControlActivated
     * unless skipThemeTint is set. Secondary progress gets color 0, which is transparent under
     * SRC_IN, so it is invisible until a tint list replaces it.
     */
    public Drawable[] createLayers() {
        return new Drawable[]{
                createTintedDrawable(this.backgroundResId, ResourceIdUtil.getAttrId(context,"colorControlHighlight"), this.skipThemeTint),
                createClipDrawable(this.progressResId,0),
                createClipDrawableWithTint(this.progressResId,ResourceIdUtil.getAttrId(context,"colorControlActivated"), this.skipThemeTint)};
    }

    public ColorStateList getBackgroundTint() {
        return this.backgroundTint;
    }

    public ColorStateList getSecondaryProgressTint() {
        return this.secondaryProgressTint;
    }

    public ColorStateList getProgressTint() {
        return this.progressTint;
    }

    public int getStarCount() {
        return this.starCount;
    }

    private Drawable createClipDrawableWithTint(int resId,int attr, boolean skipThemeTint) {
        return new ClipDrawable(createTintedDrawable(resId, attr, skipThemeTint), Gravity.LEFT, ClipDrawable.HORIZONTAL);
    }

    /**
     * Reads one color attribute from the context's theme, giving 0 when it does not resolve; the
     * TypedArray is recycled in finally even if getColor throws.
     */
    private int resolveThemeColor(int attr) {
        TypedArray ta = this.context.obtainStyledAttributes(new int[]{attr});

        int color;
        try {
            color = ta.getColor(0, 0);
        } finally {
            ta.recycle();
        }

        return color;
    }

    /**
     * -1 means "leave untinted", used when skipThemeTint is true. A theme color resolving to
     * 0xFFFFFFFF (also -1) is likewise left untinted.
     */
    private Drawable createTintedDrawable(int resId,int attr, boolean skipThemeTint) {
        int color = -1;
        if(!skipThemeTint){
            color = this.resolveThemeColor(attr);
        }
        return this.buildTintedDrawable(resId,color);
    }

    private Drawable buildTintedDrawable(int resId,int color) {
        TiledStarDrawable starDrawable = new TiledStarDrawable(this.context.getDrawable(resId));
        // Mutating first means the tint changes only this drawable's own state and not state
        // shared with other drawables loaded from the same resource.
        starDrawable.mutate();
        if (color != -1) {
            starDrawable.setTint(color);
        }

        return starDrawable;
    }
}
