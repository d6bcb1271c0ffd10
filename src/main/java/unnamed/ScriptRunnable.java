/*
 * Holds the activity, the text and the mode, all fixed at construction. run touches the WebView,
 * so it must execute on the UI thread.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.galreto.bipolarecarepluss.MainActivity;

/**
 * Mode 1 runs the script in the WebView; mode 0 opens the text as a URL in the browser.
 */
public final class ScriptRunnable implements Runnable {
    public final MainActivity activity;
    public final String text;
    public final int mode;

    public ScriptRunnable(MainActivity activity, String text, int mode) {
        this.activity = activity;
        this.text = text;
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (mode == 0) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
        } else if (activity.webView != null) {
            activity.webView.evaluateJavascript(text, null);
        }
    }
}
