/*
 * CornerSize that returns one stored value whatever the rectangle, with value-based equality.
 */
package unnamed;

import android.graphics.RectF;

import java.util.Arrays;

public final class FixedCornerSize implements CornerSize {
    public final float cornerSize;

    public FixedCornerSize(float cornerSize) {
        this.cornerSize = cornerSize;
    }

    @Override
    public final float getCornerSize(RectF rectF) {
        // The rectangle is ignored, so a 10f size stays 10f for a 20x20 or a 500x500 box.
        return this.cornerSize;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FixedCornerSize)) {
            return false;
        }
        return this.cornerSize == ((FixedCornerSize) obj).cornerSize;
    }

    @Override
    public final int hashCode() {
        // Hashes only the boxed cornerSize, the same field equals compares.
        return Arrays.hashCode(new Object[]{Float.valueOf(this.cornerSize)});
    }
}
