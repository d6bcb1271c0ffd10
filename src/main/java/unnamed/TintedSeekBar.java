/*
 * SeekBar with an extra drawable, owned by a SeekBarHelper, that follows the view's drawable state
 * and is painted after the standard bar.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.galreto.bipolarecarepluss2.R;

public final class TintedSeekBar extends SeekBar {
    public final SeekBarHelper helper;

    public TintedSeekBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, R.attr.seekBarStyle);
        ViewHelper.checkTheme(this, getContext());
        this.helper = new SeekBarHelper(this);
        // Needs the helper already assigned, and uses the same default style attribute as the
        // super call.
        helper.loadFromAttributes(attributeSet, R.attr.seekBarStyle);
    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        SeekBarHelper seekBarHelper = this.helper;
        View view = seekBarHelper.view;
        Drawable drawable = seekBarHelper.drawable;
        if (drawable != null && drawable.isStateful()) {
            // setState returns true only when the drawable's appearance changed, so a redraw is
            // requested only then.
            if (drawable.setState(view.getDrawableState())) {
                view.invalidateDrawable(drawable);
            }
        }
    }

    @Override
    public final void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        Drawable drawable = this.helper.drawable;
        if (drawable != null) {
            // Skips any running state transition so the extra drawable matches the bar
            // immediately.
            drawable.jumpToCurrentState();
        }
    }

    @Override
    public final synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super.onDraw, so the helper's drawable lands on top of track and thumb.
        this.helper.draw(canvas);
    }
}
