/*
 * Static helper that checks a theme attribute and only logs, leaving the view unchanged.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.View;

import com.galreto.bipolarecarepluss2.R;

public final class ViewHelper {

    /**
     * Warns when the view's theme does not set the app's seekBarStyle attribute, so its default
     * style is missing.
     */
    public static void checkTheme(View view, Context context) {
        // Only the context's theme is read, not the view's own attributes. The TypedArray is
        // recycled before logging because it must not be touched after recycle.
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.seekBarStyle});
        boolean hasStyle = a.hasValue(0);
        a.recycle();
        if (!hasStyle) {
            Log.w("ViewHelper", view.getClass().getSimpleName() + ": the theme does not set seekBarStyle.");
        }
    }
}
