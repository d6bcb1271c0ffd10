/*
 * accept reads the shared MainActivity's pending chooser callback, answers it once and clears it.
 * The static methods only throw.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.galreto.bipolarecarepluss.MainActivity;

import java.util.function.Consumer;

/**
 * The file picker's result callback: hands the picked Uri, or null when cancelled, to the page's
 * file chooser callback. Also the billing argument checks' failure.
 */
public final class SharedHandler implements Consumer<Object> {

    @Override
    public final void accept(Object result) {
        // The result comes from ResultContract.parseResult: null on cancel, otherwise an Intent
        // whose single data Uri is read.
        Uri uri = result != null ? ((Intent) result).getData() : null;
        MainActivity activity = MainActivity.getInstance();
        if (activity != null && activity.fileChooserCallback != null) {
            activity.fileChooserCallback.onReceiveValue(uri != null ? new Uri[]{uri} : null);
            // Clearing the callback stops MainWebChromeClient from answering the same callback
            // again with null.
            activity.fileChooserCallback = null;
        }
    }

    /**
     * Both methods always throw IllegalArgumentException and never return.
     */
    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void failRequired(String message) {
        throw new IllegalArgumentException(message);
    }
}
