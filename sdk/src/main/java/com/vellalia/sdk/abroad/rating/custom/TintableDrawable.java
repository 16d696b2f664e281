/*
 * Base drawable that handles alpha, color filter and tint list and leaves only the drawing to a
 * subclass. A tint list becomes a PorterDuff filter, SRC_IN by default, rebuilt when the tint,
 * mode or drawable state changes. draw moves the canvas to the bounds origin and calls drawContent
 * with the bounds size.
 */
package com.vellalia.sdk.abroad.rating.custom;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

abstract class TintableDrawable extends Drawable {
    /**
     * Package-private so a subclass can read it while drawing; starts fully opaque.
     */
    int alpha = 255;
    private ColorStateList tintList;
    private Mode tintMode = Mode.SRC_IN;
    private ColorFilter colorFilter;
    private PorterDuffColorFilter tintFilter;
    private ConstantStateHolder constantState = new ConstantStateHolder();

    /**
     * Takes the tint list's color for the current state, or 0 if none matches. Returns true
     * whenever a tint is set, otherwise only when an old filter was removed, so callers invalidate
     * just when the look may change.
     */
    private boolean updateTintFilter() {
        boolean changed;
        if (this.tintList != null && this.tintMode != null) {
            int color = this.tintList.getColorForState(this.getState(), 0);
            this.tintFilter = new PorterDuffColorFilter(color, this.tintMode);
            changed = true;
        } else {
            changed = this.tintFilter != null;
            this.tintFilter = null;
        }

        return changed;
    }

    /**
     * An explicit color filter takes precedence over the tint filter.
     */
    protected ColorFilter getCurrentColorFilter() {
        return this.colorFilter != null ? this.colorFilter : this.tintFilter;
    }

    /**
     * Empty bounds draw nothing; otherwise the canvas is saved and restored around the subclass so
     * its transforms do not leak out.
     */
    public void draw(Canvas canvas) {
        Rect bounds = this.getBounds();
        if (bounds.width() != 0 && bounds.height() != 0) {
            int saveCount = canvas.save();
            canvas.translate((float) bounds.left, (float) bounds.top);
            this.drawContent(canvas, bounds.width(), bounds.height());
            canvas.restoreToCount(saveCount);
        }
    }

    protected abstract void drawContent(Canvas canvas, int width, int height);

    public int getAlpha() {
        return this.alpha;
    }

    public ColorFilter getColorFilter() {
        return this.colorFilter;
    }

    public Drawable.ConstantState getConstantState() {
        return this.constantState;
    }

    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Stateful only when the tint list varies by state, so state changes reach onStateChange and
     * rebuild the filter.
     */
    public boolean isStateful() {
        return this.tintList != null && this.tintList.isStateful();
    }

    protected boolean onStateChange(int[] state) {
        return this.updateTintFilter();
    }

    public void setAlpha(int alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            this.invalidateSelf();
        }

    }

    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        this.invalidateSelf();
    }

    public void setTint(int color) {
        this.setTintList(ColorStateList.valueOf(color));
    }

    public void setTintList(ColorStateList tint) {
        this.tintList = tint;
        if (this.updateTintFilter()) {
            this.invalidateSelf();
        }

    }

    public void setTintMode(Mode tintMode) {
        this.tintMode = tintMode;
        if (this.updateTintFilter()) {
            this.invalidateSelf();
        }

    }

    private class ConstantStateHolder extends ConstantState {
        private ConstantStateHolder() {
        }

        public int getChangingConfigurations() {
            return 0;
        }

        /**
         * Returns this same instance rather than a new copy, so any drawable made from this state
         * is shared.
         */
        public Drawable newDrawable() {
            return TintableDrawable.this;
        }
    }
}
