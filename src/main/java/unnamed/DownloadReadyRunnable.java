/*
 * Runs after a file is written to Downloads: it tells the user in the way the mode selects, then
 * calls the page's onFileSaved hook with the file name.
 */
package unnamed;

import android.net.Uri;
import android.widget.Toast;

import com.galreto.bipolarecarepluss.MainActivity;

import org.json.JSONObject;

/**
 * Mode 1 (PDF report): posts the download notification. Mode 0 (JSON backup): tells the user it
 * was saved. Both tell the page.
 */
public final class DownloadReadyRunnable implements Runnable {
    public final MainActivity activity;
    public final String fileName;
    public final Uri uri;
    public final int mode;

    public DownloadReadyRunnable(MainActivity activity, String fileName, Uri uri, int mode) {
        this.activity = activity;
        this.fileName = fileName;
        this.uri = uri;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // Every mode other than 1 takes the toast branch, not just 0.
        if (mode == 1) {
            activity.showDownloadNotification(uri, fileName);
        } else {
            Toast.makeText(activity, "✅ Respaldo guardado en Descargas: " + fileName, Toast.LENGTH_LONG).show();
        }
        if (activity.webView != null) {
            // quote turns the name into a JavaScript string literal, so quotes in the file name
            // cannot break the script.
            activity.webView.evaluateJavascript("if(window.onFileSaved){ window.onFileSaved(" + JSONObject.quote(fileName) + "); }", null);
        }
    }
}
