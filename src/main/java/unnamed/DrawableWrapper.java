/*
 * Passes drawing, bounds, alpha, color filter and opacity on to the inner drawable. Through
 * callback, the inner drawable's redraw and animation requests reach whatever holds this wrapper.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws through wrappedDrawable; callback passes the inner drawable's invalidations on to this
 * wrapper's own callback.
 */
public final class DrawableWrapper extends Drawable {
    public Drawable wrappedDrawable;
    /**
     * The inner drawable holds this callback, so its invalidate and schedule calls come back as
     * this wrapper's own and the host redraws the wrapper.
     */
    public final Drawable.Callback callback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            invalidateSelf();
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            scheduleSelf(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            unscheduleSelf(what);
        }
    };

    /**
     * The second argument is not read. A null drawable is accepted here, but draw and the other
     * forwarding methods then fail with a NullPointerException.
     */
    public DrawableWrapper(Drawable drawable, int unused) {
        this.wrappedDrawable = drawable;
        if (drawable != null) {
            drawable.setCallback(callback);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        wrappedDrawable.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The inner drawable always gets the wrapper's full bounds.
        wrappedDrawable.setBounds(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        wrappedDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        wrappedDrawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return wrappedDrawable.getOpacity();
    }
}
