/*
 * Requests only the runtime permissions that an activity still lacks, under the caller's request
 * code.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public final class PermissionRequests {

    /**
     * Asks for the permissions not yet granted, if any.
     */
    public static void request(Activity activity, String[] permissions, int requestCode) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Example: with three permissions of which one is granted, only the other two are
            // requested. If all are granted, no dialog is shown and no result arrives for
            // requestCode.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }
}
