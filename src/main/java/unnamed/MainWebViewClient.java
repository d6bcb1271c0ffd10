/*
 * Serves every WebView request through the AssetRouter, and runs a MainActivityStopRunnable with
 * mode 4 each time a page finishes loading.
 */
package unnamed;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galreto.bipolarecarepluss.MainActivity;

public final class MainWebViewClient extends WebViewClient {
    public final MainActivity activity;
    public final AssetRouter router;

    public MainWebViewClient(MainActivity activity, AssetRouter router) {
        this.activity = activity;
        this.router = router;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // A null route result lets WebView load the URL itself. WebView calls this method off the
        // UI thread.
        return router.route(request.getUrl());
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // run() is called directly, so it executes synchronously on the thread that delivers
        // onPageFinished.
        new MainActivityStopRunnable(activity, 4).run();
    }
}
