/*
 * Draws one cut corner into a ShapePath, scaled by an interpolation factor.
 */
package unnamed;

/**
 * A cut corner. In the corner's local frame the vertex is the origin: the path starts on the
 * incoming edge at (0, cut) and ends on the outgoing edge at (cut, 0). A size of 0 gives a sharp
 * corner.
 */
public class CornerTreatment {

    public void getCornerPath(ShapePath shapePath, float interpolation, float size) {
        // Example: size 8 at interpolation 0.5 cuts 4 units; interpolation 0 leaves the corner
        // sharp and 1 cuts the full size.
        float cut = size * interpolation;
        shapePath.reset(cut, 180.0f, 90.0f);
        shapePath.lineTo(cut, 0.0f);
    }
}
