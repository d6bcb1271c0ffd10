/*
 * Maps requests for the app's own host to local handlers by path prefix. Routes are tried in list
 * order, so a shorter prefix listed first wins over a longer one.
 */
package unnamed;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.util.List;

/**
 * Serves https://reminders.example through the first route whose prefix matches the path.
 */
public final class AssetRouter {
    public final List<PathRoute> routes;

    public AssetRouter(List<PathRoute> routes) {
        this.routes = routes;
    }

    /**
     * Null leaves the request to the WebView.
     */
    public final WebResourceResponse route(Uri url) {
        String path = url.getPath();
        // Any other scheme or host, or a URI without a path, is left to the WebView.
        if (!"https".equals(url.getScheme()) || !"reminders.example".equals(url.getHost()) || path == null) {
            return null;
        }
        for (PathRoute route : routes) {
            if (path.startsWith(route.path)) {
                // The handler gets the rest of the path with the prefix cut off; for example,
                // prefix /assets/ and path /assets/app.js give app.js.
                return route.handler.handle(path.substring(route.path.length()));
            }
        }
        return null;
    }
}
