/*
 * Lines are added one at a time. Each lineTo records any turn through addConnectingShadow before
 * the line itself, so the shadow operations stay in drawing order. reset must run before reuse,
 * because it sets the start point and angles and empties both lists.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * A path of lines in a local frame, starting at (0, startY), kept as points so it can be placed
 * with any matrix. Shadow operations record each line and each change of direction.
 */
public final class ShapePath {
    public float startY;
    public float endX;
    public float endY;
    public float currentShadowAngle;
    public float endShadowAngle;
    public final List<float[]> points = new ArrayList<>();
    public final List<float[]> shadowOperations = new ArrayList<>();

    public final void reset(float startY, float shadowStartAngle, float shadowSweepAngle) {
        this.startY = startY;
        this.endX = 0.0f;
        this.endY = startY;
        this.currentShadowAngle = shadowStartAngle;
        // Example: a start angle of 270 and a sweep of 180 give an end angle of 90.
        this.endShadowAngle = (shadowStartAngle + shadowSweepAngle) % 360.0f;
        points.clear();
        shadowOperations.clear();
    }

    public final void lineTo(float x, float y) {
        // This is the heading in degrees: going from (0, 0) to (10, 10) gives 45, and going from
        // (0, 0) to (0, 10) gives 90.
        float angle = (float) Math.toDegrees(Math.atan2(y - endY, x - endX));
        addConnectingShadow(angle);
        // Line operations store the start and end points, while turn operations store the point
        // and the two angles. Both are four floats, and nothing in the array marks which kind it
        // is.
        shadowOperations.add(new float[]{endX, endY, x, y});
        points.add(new float[]{x, y});
        endX = x;
        endY = y;
    }

    public final void addConnectingShadow(float angle) {
        // The comparison is exact, so only a change of heading records a turn. Consecutive
        // collinear lines add none.
        if (currentShadowAngle != angle) {
            shadowOperations.add(new float[]{endX, endY, currentShadowAngle, angle});
            currentShadowAngle = angle;
        }
    }

    public final void applyToPath(Matrix matrix, Path path) {
        float[] point = new float[2];
        // The start point (0, startY) is not in points, so the caller's path must already be at
        // the mapped start. Each point is copied into a scratch array because mapPoints overwrites
        // its argument.
        for (float[] p : points) {
            point[0] = p[0];
            point[1] = p[1];
            matrix.mapPoints(point);
            path.lineTo(point[0], point[1]);
        }
    }
}
