/*
 * Pairs a path string with the ShapeHolder that handles it. Both are fixed at construction.
 */
package unnamed;

public final class PathHandlerEntry {
    public final String path;
    public final ShapeHolder handler;

    public PathHandlerEntry(String path, ShapeHolder handler) {
        this.path = path;
        this.handler = handler;
    }
}
