/*
 * Routes the page's file-chooser requests to the activity's file picker and answers geolocation
 * prompts. The pending page callback is stored on MainActivity, where SharedHandler later answers
 * it and clears it.
 */
package unnamed;

import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.galreto.bipolarecarepluss.MainActivity;

public final class MainWebChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public MainWebChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                           FileChooserParams fileChooserParams) {
        // An earlier request that is still pending is answered with null first, so WebView never
        // has two chooser callbacks open at once.
        if (activity.fileChooserCallback != null) {
            activity.fileChooserCallback.onReceiveValue(null);
        }
        activity.fileChooserCallback = filePathCallback;
        // The callback is stored before the launch so the picker's result can find it. Returning
        // true tells WebView that the callback will be invoked later.
        activity.filePickerLauncher.launch(fileChooserParams.createIntent());
        return true;
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        callback.invoke(origin, true, false);
    }
}
