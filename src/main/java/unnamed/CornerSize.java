/*
 * Computes one corner's size from the shape's bounding rectangle.
 */
package unnamed;

import android.graphics.RectF;

public interface CornerSize {
    float getCornerSize(RectF bounds);
}
