/*
 * Builds a three-layer star drawable for a rating bar from a RatingLayerFactory: background,
 * secondary progress and progress. Each layer is a TiledStarDrawable, and the last two sit inside
 * left-anchored ClipDrawables. After the layers get the standard progress ids, the factory's star
 * count and optional tint lists are applied to each. getLayer unwraps a layer back to its
 * TiledStarDrawable so star count and aspect ratio can be set or read.
 */
package com.vellalia.sdk.abroad.rating.custom;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;

import java.lang.reflect.Field;

public class RatingBarDrawable extends LayerDrawable {
    public RatingBarDrawable(RatingLayerFactory layerFactory) {
        super(layerFactory.createLayers());
        // Ids are assigned by index, so they rely on createLayers returning background, secondary
        // progress and progress in that order.
        this.setId(0, android.R.id.background);
        this.setId(1, android.R.id.secondaryProgress);
        this.setId(2, android.R.id.progress);
        this.applyStyle(layerFactory);
    }

    private void applyStyle(RatingLayerFactory layerFactory) {
        TiledStarDrawable backgroundDrawable = this.getLayer(android.R.id.background);
        TiledStarDrawable secondaryProgressDrawable = this.getLayer(android.R.id.secondaryProgress);
        TiledStarDrawable progressDrawable = this.getLayer(android.R.id.progress);
        backgroundDrawable.setStarCount(layerFactory.getStarCount());
        secondaryProgressDrawable.setStarCount(layerFactory.getStarCount());
        progressDrawable.setStarCount(layerFactory.getStarCount());
        // A non-null tint list replaces the theme tint the factory set on that layer; a null one
        // keeps it.
        if (layerFactory.getBackgroundTint() != null) {
            backgroundDrawable.setTintList(layerFactory.getBackgroundTint());
        }

        if (layerFactory.getSecondaryProgressTint() != null) {
            secondaryProgressDrawable.setTintList(layerFactory.getSecondaryProgressTint());
        }

        if (layerFactory.getProgressTint() != null) {
            progressDrawable.setTintList(layerFactory.getProgressTint());
        }

    }

    /**
     * All three layers get the same count so their stars line up when the clip layers show only
     * part of them.
     */
    public void setStarCount(int starCount) {
        this.getLayer(android.R.id.background).setStarCount(starCount);
        this.getLayer(android.R.id.secondaryProgress).setStarCount(starCount);
        this.getLayer(android.R.id.progress).setStarCount(starCount);
    }

    /**
     * Width over height of the progress star, e.g. a 48x24 star gives 2.0.
     */
    public float getStarAspectRatio() {
        Drawable star = this.getLayer(android.R.id.progress).getStarDrawable();
        return (float) star.getIntrinsicWidth() / (float) star.getIntrinsicHeight();
    }

    private TiledStarDrawable getLayer(int layerId) {
        Drawable drawable = this.findDrawableByLayerId(layerId);
        // Background is stored unwrapped; the two progress ids are ClipDrawables that must be
        // unwrapped, and any other id ends in a RuntimeException.
        if (layerId != android.R.id.background) {
            if (layerId == android.R.id.progress || layerId == android.R.id.secondaryProgress) {
                ClipDrawable clipDrawable = (ClipDrawable) drawable;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return (TiledStarDrawable) clipDrawable.getDrawable();
                }

                // Older platforms have no getter, so the wrapped drawable is read via reflection
                String fieldName;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
                    fieldName = "mState";
                }else{
                    fieldName = "mClipState";
                }
                try {
                    Field field = clipDrawable.getClass().getDeclaredField(fieldName);
                    field.setAccessible(true);
                    Object clipState = field.get(clipDrawable);
                    Field drawableField = clipState.getClass().getDeclaredField("mDrawable");
                    drawableField.setAccessible(true);
                    return (TiledStarDrawable) drawableField.get(clipState);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached for an unknown id, or when the reflective read fails after its stack trace
            // is printed.
            throw new RuntimeException();
        }
        return (TiledStarDrawable) drawable;
    }
}
