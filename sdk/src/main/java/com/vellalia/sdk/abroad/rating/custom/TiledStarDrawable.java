/*
 * Draws one star drawable repeatedly across its bounds, scaled so a star fills the full height.
 * With starCount unset at -1, stars tile edge to edge until the width is covered; with a count,
 * each star is centered in one of that many equal slots.
 */
package com.vellalia.sdk.abroad.rating.custom;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

public class TiledStarDrawable extends TintableDrawable {
    private Drawable starDrawable;
    private int starCount = -1;

    public TiledStarDrawable(Drawable starDrawable) {
        this.starDrawable = starDrawable;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
        this.invalidateSelf();
    }

    public Drawable getStarDrawable() {
        return this.starDrawable;
    }

    public Drawable mutate() {
        this.starDrawable = this.starDrawable.mutate();
        return this;
    }

    protected void drawContent(Canvas canvas, int width, int height) {
        this.starDrawable.setAlpha(this.alpha);
        ColorFilter colorFilter = this.getCurrentColorFilter();
        if (colorFilter != null) {
            this.starDrawable.setColorFilter(colorFilter);
        }

        // Both axes scale by height over star height, e.g. 48/24 = 2, so 240 pixels of width
        // become 120 star units.
        int starHeight = this.starDrawable.getIntrinsicHeight();
        float scaleX = (float) height / (float) starHeight;
        canvas.scale(scaleX, scaleX);
        float scaleXFactor = (float) width / scaleX;
        // Tiling steps by the star width from 0: a 24-unit star over 120 units gives lefts 0, 24,
        // 48, 72 and 96, and the last star may run past the edge.
        if (this.starCount < 0) {
            int starWidth = this.starDrawable.getIntrinsicWidth();

            for (int left = 0; (float) left < scaleXFactor; left += starWidth) {
                this.starDrawable.setBounds(left, 0, left + starWidth, starHeight);
                this.starDrawable.draw(canvas);
            }
        } else {

            // With 120 units and 5 stars each slot is 24 wide, so centers fall at 12, 36, 60, 84
            // and 108, each star spanning half its width either side.
            float singlePairScaleFactor = (float) width / scaleX / (float) this.starCount;
            for (int i = 0; i < this.starCount; ++i) {
                int starWidth = this.starDrawable.getIntrinsicWidth();

                float starCenterX = (0.5F + (float) i) * singlePairScaleFactor;
                float starWidthFixed = (float) starWidth / 2.0F;
                int starLeft = Math.round(starCenterX - starWidthFixed);
                int starRight = Math.round(starCenterX + starWidthFixed);
                this.starDrawable.setBounds(starLeft, 0, starRight, starHeight);
                this.starDrawable.draw(canvas);
            }
        }

    }
}
