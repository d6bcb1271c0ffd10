/*
 * Drawable.ConstantState that forwards queries to another ConstantState and wraps each drawable it
 * creates in a DrawableWrapper. Each newDrawable overload builds the inner drawable through the
 * matching wrapped overload, so resources and theme pass through unchanged.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class WrappedConstantState extends Drawable.ConstantState {
    public final Drawable.ConstantState wrapped;

    public WrappedConstantState(Drawable.ConstantState wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public final boolean canApplyTheme() {
        return wrapped.canApplyTheme();
    }

    @Override
    public final int getChangingConfigurations() {
        return wrapped.getChangingConfigurations();
    }

    @Override
    public final Drawable newDrawable() {
        // The wrapper starts empty and gets its inner drawable assigned afterwards.
        DrawableWrapper drawableWrapper = new DrawableWrapper(null, 0);
        drawableWrapper.wrappedDrawable = wrapped.newDrawable();
        // Registering the wrapper's callback routes the inner drawable's invalidate and scheduling
        // requests through it.
        drawableWrapper.wrappedDrawable.setCallback(drawableWrapper.callback);
        return drawableWrapper;
    }

    @Override
    public final Drawable newDrawable(Resources resources) {
        DrawableWrapper drawableWrapper = new DrawableWrapper(null, 0);
        drawableWrapper.wrappedDrawable = wrapped.newDrawable(resources);
        drawableWrapper.wrappedDrawable.setCallback(drawableWrapper.callback);
        return drawableWrapper;
    }

    @Override
    public final Drawable newDrawable(Resources resources, Resources.Theme theme) {
        DrawableWrapper drawableWrapper = new DrawableWrapper(null, 0);
        drawableWrapper.wrappedDrawable = wrapped.newDrawable(resources, theme);
        drawableWrapper.wrappedDrawable.setCallback(drawableWrapper.callback);
        return drawableWrapper;
    }
}
