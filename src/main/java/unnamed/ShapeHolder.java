/*
 * Wraps one untyped state object. handle treats that object as a Context and serves assets from
 * it.
 */
package unnamed;

import android.content.Context;
import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.net.URLConnection;

/**
 * Holds a state object. ShapePathBuilder reads it as a PathState; as a path handler the state is
 * the Context whose assets it serves.
 */
public final class ShapeHolder {
    public final Object state;

    public ShapeHolder(Object state) {
        this.state = state;
    }

    /**
     * The asset at the path, or null when there is none.
     */
    public final WebResourceResponse handle(String path) {
        // A state that is not a Context throws ClassCastException here. An unknown file extension
        // gives a null MIME type, and the encoding is always left null.
        try {
            return new WebResourceResponse(URLConnection.guessContentTypeFromName(path), null,
                    ((Context) state).getAssets().open(path));
        } catch (IOException e) {
            // A missing asset returns null, which lets the WebView load the request itself.
            return null;
        }
    }
}
