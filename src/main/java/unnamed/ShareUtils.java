/*
 * Shares a local file through a FileProvider content Uri in a chooser.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

public final class ShareUtils {

    /**
     * Starts a chooser to send the file, with the title and subject given.
     */
    public static void shareFile(Activity activity, String target, String path, String title, String subject, String mimeType) {
        // The authority is the package name plus ".fileprovider" and must match a provider
        // declared in the manifest. getUriForFile throws IllegalArgumentException for a file
        // outside that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType(mimeType)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // TextUtils.isEmpty is also true for null, so EXTRA_EMAIL is only added when a target is
        // given.
        if (!TextUtils.isEmpty(target)) {
            send.putExtra(Intent.EXTRA_EMAIL, new String[]{target});
        }
        Intent chooser = Intent.createChooser(send, title);
        // The chooser is started on the UI thread, so callers on a background thread can use this
        // method.
        activity.runOnUiThread(() -> activity.startActivity(chooser));
    }
}
