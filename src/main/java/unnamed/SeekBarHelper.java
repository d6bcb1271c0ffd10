/*
 * draw does nothing until loadFromAttributes has found a tick drawable. The mark is then drawn
 * once per step across the padded width, centred vertically.
 */
package unnamed;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Reads the tick mark from the view's attributes and draws it at every step of the bar.
 */
public final class SeekBarHelper {
    public final SeekBar view;
    public Drawable drawable;

    public SeekBarHelper(SeekBar view) {
        this.view = view;
    }

    public final void loadFromAttributes(AttributeSet attributeSet, int defStyleAttr) {
        TypedArray a = view.getContext().obtainStyledAttributes(attributeSet, new int[]{android.R.attr.tickMark}, defStyleAttr, 0);
        drawable = a.getDrawable(0);
        a.recycle();
        if (drawable != null) {
            // The callback lets the drawable's own invalidations redraw the bar. A stateful mark
            // starts in the bar's current drawable state.
            drawable.setCallback(view);
            if (drawable.isStateful()) {
                drawable.setState(view.getDrawableState());
            }
        }
        view.invalidate();
    }

    public final void draw(Canvas canvas) {
        int count = view.getMax() - view.getMin();
        if (drawable == null || count <= 0) {
            return;
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // A drawable with no intrinsic size reports -1, so its half size becomes 1 and its bounds
        // run from -1 to 1. A 10-pixel mark gets bounds from -5 to 5, centred on the origin.
        int halfW = w >= 0 ? w / 2 : 1;
        int halfH = h >= 0 ? h / 2 : 1;
        drawable.setBounds(-halfW, -halfH, halfW, halfH);
        // Example: width 500, left and right padding of 20 each, min 0 and max 10 give 10 steps of
        // 46 px.
        float spacing = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / (float) count;
        int saveCount = canvas.save();
        canvas.translate(view.getPaddingLeft(), view.getHeight() / 2f);
        // count steps need count + 1 marks, one at each end. In the example above the marks fall
        // at x = 20, 66, up to 480. restoreToCount then undoes all the translations.
        for (int i = 0; i <= count; i++) {
            drawable.draw(canvas);
            canvas.translate(spacing, 0);
        }
        canvas.restoreToCount(saveCount);
    }
}
