/*
 * Keeps a list of shadow operations together with the Matrix that places them, as one PathPart.
 * The list is stored as given.
 */
package unnamed;

import android.graphics.Matrix;

import java.util.List;

public final class ShapePathWithMatrix implements PathPart {
    public final List<float[]> operations;
    public final Matrix matrix;

    public ShapePathWithMatrix(List<float[]> operations, Matrix matrix) {
        this.operations = operations;
        this.matrix = matrix;
    }
}
