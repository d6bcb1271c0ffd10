/*
 * Lets the back button step through the WebView's history before it leaves the activity.
 * BaseActivity.onBackPressed calls this and falls back to the default when it returns false.
 */
package unnamed;

import com.galreto.bipolarecarepluss.MainActivity;

public final class BackPressCallback {
    public final MainActivity activity;

    public BackPressCallback(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Goes back in the WebView when it can; false leaves the back press to the activity.
     */
    public final boolean handleOnBackPressed() {
        if (activity.webView != null && activity.webView.canGoBack()) {
            activity.webView.goBack();
            return true;
        }
        return false;
    }
}
