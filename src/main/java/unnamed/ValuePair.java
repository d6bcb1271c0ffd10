/*
 * Immutable pair of style and layout info; the constructor takes style first.
 */
package unnamed;

public final class ValuePair {
    public final LayoutInfo layout;
    public final StyleInfo style;

    public ValuePair(StyleInfo style, LayoutInfo layout) {
        this.layout = layout;
        this.style = style;
    }
}
