/*
 * Builds a closed outline for a rectangle from a shape model's four corner treatments and sizes,
 * joined by straight edges. A first pass places each corner path at its rectangle corner with a
 * translate-and-rotate matrix and derives a second matrix that starts the following edge at that
 * corner's end. A second pass walks clockwise from the top-right, drawing each corner and then the
 * edge to the next corner. Edges that overlap a neighboring corner are collected apart and unioned
 * in at the end, and an optional tracker receives copies of each part's shadow operations. Scratch
 * paths, points and matrices are shared fields, so calls on one instance must not overlap.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Objects;

public final class ShapePathBuilder {
    /**
     * Indexed clockwise: 0 top-right, 1 bottom-right, 2 bottom-left, 3 top-left.
     */
    public final ShapePath[] cornerPaths;
    public final Matrix[] edgeMatrices;
    /**
     * Per corner, placement of the edge leaving it: translated to the corner's mapped end point,
     * with the same rotation.
     */
    public final Matrix[] cornerMatrices;
    public final PointF tempPoint;
    /**
     * Collects edges that overlap a corner; unioned into the output after the main path closes.
     */
    public final Path cornerPath;
    /**
     * Holds the rectangle outline, which is subtracted from overlapping edges.
     */
    public final Path edgePath;
    public final ShapePath shapePath;
    public final float[] tempPoints;
    public final float[] tempPoints2;
    public final Path edgePathBuffer;
    public final Path intersectPath;
    public final boolean intersectionEnabled;

    public ShapePathBuilder() {
        this.cornerPaths = new ShapePath[4];
        this.edgeMatrices = new Matrix[4];
        this.cornerMatrices = new Matrix[4];
        this.tempPoint = new PointF();
        this.cornerPath = new Path();
        this.edgePath = new Path();
        this.shapePath = new ShapePath();
        this.tempPoints = new float[2];
        this.tempPoints2 = new float[2];
        this.edgePathBuffer = new Path();
        this.intersectPath = new Path();
        this.intersectionEnabled = true;
        for (int i = 0; i < 4; i++) {
            this.cornerPaths[i] = new ShapePath();
            this.edgeMatrices[i] = new Matrix();
            this.cornerMatrices[i] = new Matrix();
        }
    }

    public final void buildPath(ShapeModel shapeModel, float interpolation, RectF rectF, ShapeHolder shapeTracker, Path path) {
        // Every reused path is cleared first so nothing from an earlier call leaks into this
        // result.
        path.rewind();
        this.cornerPath.rewind();
        this.edgePath.rewind();
        this.edgePath.addRect(rectF, Path.Direction.CW);
        for (int i = 0; i < 4; i++) {
            ShapePath cornerPath = this.cornerPaths[i];
            // Both selectors map 0 to top-right, 1 to bottom-right, 2 to bottom-left and 3 to
            // top-left, matching the corner points set below.
            CornerSize cornerSize = i != 1 ? i != 2 ? i != 3 ? shapeModel.topRightCornerSize : shapeModel.topLeftCornerSize : shapeModel.bottomLeftCornerSize : shapeModel.bottomRightCornerSize;
            CornerTreatment cornerTreatment = i != 1 ? i != 2 ? i != 3 ? shapeModel.topRightCorner : shapeModel.topLeftCorner : shapeModel.bottomLeftCorner : shapeModel.bottomRightCorner;
            Objects.requireNonNull(cornerTreatment);
            float size = cornerSize.getCornerSize(rectF);
            cornerTreatment.getCornerPath(cornerPath, interpolation, size);
            // For i = 0 the angle is 90, for 1 it is 180, for 2 it is 270, and for 3 it wraps to
            // 0, so each corner's local frame turns a quarter further clockwise.
            float angle = ((i + 1) % 4) * 90;
            this.edgeMatrices[i].reset();
            PointF point = this.tempPoint;
            if (i != 1) {
                if (i != 2) {
                    if (i != 3) {
                        point.set(rectF.right, rectF.top);
                    } else {
                        point.set(rectF.left, rectF.top);
                    }
                } else {
                    point.set(rectF.left, rectF.bottom);
                }
            } else {
                point.set(rectF.right, rectF.bottom);
            }
            this.edgeMatrices[i].setTranslate(point.x, point.y);
            this.edgeMatrices[i].preRotate(angle);
            float[] endPoint = this.tempPoints;
            endPoint[0] = cornerPath.endX;
            endPoint[1] = cornerPath.endY;
            // tempPoints now holds the corner's end in rectangle coordinates, read back right
            // below as the edge's origin.
            this.edgeMatrices[i].mapPoints(endPoint);
            this.cornerMatrices[i].reset();
            Matrix cornerMatrix = this.cornerMatrices[i];
            float[] translation = this.tempPoints;
            cornerMatrix.setTranslate(translation[0], translation[1]);
            this.cornerMatrices[i].preRotate(angle);
        }
        for (int i = 0; i < 4; i++) {
            ShapePath currentCorner = this.cornerPaths[i];
            float[] startPoint = this.tempPoints;
            startPoint[0] = 0.0f;
            startPoint[1] = currentCorner.startY;
            this.edgeMatrices[i].mapPoints(startPoint);
            if (i == 0) {
                // The first corner's start opens the contour; later starts are joined by a line
                // from the previous edge's end.
                path.moveTo(this.tempPoints[0], this.tempPoints[1]);
            } else {
                path.lineTo(this.tempPoints[0], this.tempPoints[1]);
            }
            this.cornerPaths[i].applyToPath(this.edgeMatrices[i], path);
            if (shapeTracker != null) {
                Matrix edgeMatrix = this.edgeMatrices[i];
                PathState state = (PathState) shapeTracker.state;
                // Bits 0 to 3 track corners and bits 4 to 7 edges; each part's bit is set false as
                // its shadow data is replaced.
                state.shadowFlags.set(i, false);
                PathPart[] cornerParts = state.cornerParts;
                currentCorner.addConnectingShadow(currentCorner.endShadowAngle);
                // The shadow list and matrix are copied because the corner path and matrix objects
                // are reused on the next call.
                cornerParts[i] = new ShapePathWithMatrix(new ArrayList(currentCorner.shadowOperations), new Matrix(edgeMatrix));
            }
            int nextIndex = (i + 1) % 4;
            float[] endPoint = this.tempPoints;
            endPoint[0] = currentCorner.endX;
            endPoint[1] = currentCorner.endY;
            this.edgeMatrices[i].mapPoints(endPoint);
            ShapePath nextCorner = this.cornerPaths[nextIndex];
            float[] nextStartPoint = this.tempPoints2;
            nextStartPoint[0] = 0.0f;
            nextStartPoint[1] = nextCorner.startY;
            this.edgeMatrices[nextIndex].mapPoints(nextStartPoint);
            float endX = this.tempPoints[0];
            float nextStartX = this.tempPoints2[0];
            // Length is the gap from this corner's end to the next corner's start, less 0.001 and
            // never negative; if both corners end and start at their rectangle points on a 100x50
            // box, the right edge (i = 0) runs from (100,0) to (100,50), giving 49.999.
            float edgeLength = Math.max((float) Math.hypot(endX - nextStartX, this.tempPoints[1] - this.tempPoints2[1]) - 0.001f, 0.0f);
            ShapePath corner = this.cornerPaths[i];
            float[] cornerEnd = this.tempPoints;
            cornerEnd[0] = corner.endX;
            cornerEnd[1] = corner.endY;
            this.edgeMatrices[i].mapPoints(cornerEnd);
            float centerDistance = (i == 1 || i == 3) ? Math.abs(rectF.centerX() - this.tempPoints[0]) : Math.abs(rectF.centerY() - this.tempPoints[1]);
            this.shapePath.reset(0.0f, 270.0f, 0.0f);
            EdgeTreatment edgeTreatment = i != 1 ? i != 2 ? i != 3 ? shapeModel.rightEdge : shapeModel.topEdge : shapeModel.leftEdge : shapeModel.bottomEdge;
            // Throws NullPointerException when the model has no treatment for this edge.
            Objects.requireNonNull(edgeTreatment);
            // A straight segment along the local x axis; with i = 0 the 90 degree rotation in
            // cornerMatrices turns it downward along the right side.
            this.shapePath.lineTo(edgeLength, 0.0f);
            this.edgePathBuffer.reset();
            this.shapePath.applyToPath(this.cornerMatrices[i], this.edgePathBuffer);
            // An edge that overlaps either neighboring corner goes into cornerPath; otherwise it
            // is appended straight to the output path.
            if (this.intersectionEnabled && (intersectsCorner(this.edgePathBuffer, i) || intersectsCorner(this.edgePathBuffer, nextIndex))) {
                this.edgePathBuffer.op(this.edgePathBuffer, this.edgePath, Path.Op.DIFFERENCE);
                float[] edgeStart = this.tempPoints;
                edgeStart[0] = 0.0f;
                edgeStart[1] = this.shapePath.startY;
                this.cornerMatrices[i].mapPoints(edgeStart);
                this.cornerPath.moveTo(this.tempPoints[0], this.tempPoints[1]);
                this.shapePath.applyToPath(this.cornerMatrices[i], this.cornerPath);
            } else {
                this.shapePath.applyToPath(this.cornerMatrices[i], path);
            }
            if (shapeTracker != null) {
                Matrix cornerMatrix = this.cornerMatrices[i];
                PathState state = (PathState) shapeTracker.state;
                state.shadowFlags.set(i + 4, false);
                PathPart[] edgeParts = state.edgeParts;
                ShapePath edgeShape = this.shapePath;
                edgeShape.addConnectingShadow(edgeShape.endShadowAngle);
                edgeParts[i] = new ShapePathWithMatrix(new ArrayList(edgeShape.shadowOperations), new Matrix(cornerMatrix));
            }
        }
        path.close();
        this.cornerPath.close();
        if (!this.cornerPath.isEmpty()) {
            // The union runs only when some edge was diverted, so the common case does no path
            // operation.
            path.op(this.cornerPath, Path.Op.UNION);
        }
    }

    // Intersects the given path in place with the corner's path and reports whether anything is left
    public final boolean intersectsCorner(Path path, int i) {
        // The corner is mapped by its edge matrix so both paths share rectangle coordinates.
        this.intersectPath.reset();
        this.cornerPaths[i].applyToPath(this.edgeMatrices[i], this.intersectPath);
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        this.intersectPath.computeBounds(rectF, true);
        path.op(this.intersectPath, Path.Op.INTERSECT);
        path.computeBounds(rectF, true);
        // True exactly when the overlap's bounds have positive width and height, so an overlap
        // that collapses to a line counts as none.
        if (!rectF.isEmpty()) {
            return true;
        }
        return rectF.width() > 1.0f && rectF.height() > 1.0f;
    }
}
