/*
 * Both fields are final, so a route cannot be retargeted once it is built. ShapeHolder.handle does
 * the actual serving.
 */
package unnamed;

/**
 * One route of the AssetRouter: requests whose path starts with this prefix go to the handler.
 */
public final class PathRoute {
    public final String path;
    public final ShapeHolder handler;

    public PathRoute(String path, ShapeHolder handler) {
        this.path = path;
        this.handler = handler;
    }
}
