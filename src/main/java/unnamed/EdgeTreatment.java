package unnamed;

/**
 * A straight edge: ShapePathBuilder draws it as one line.
 */
public class EdgeTreatment {
}
