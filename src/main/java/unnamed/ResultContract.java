package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * Mode 1, the one the app uses: starts the given Intent and gives back the result Intent, or
 * null when the result is not OK.
 */
public final class ResultContract {
    public final int mode;

    public ResultContract(int mode) {
        this.mode = mode;
    }

    /**
     * The input must be an Intent, or this throws ClassCastException. Null passes through as null.
     */
    public final Intent createIntent(Object input) {
        return (Intent) input;
    }

    public final Object parseResult(int resultCode, Intent data) {
        // Every code other than RESULT_OK, including RESULT_CANCELED, maps to null, so
        // cancellation and failure look alike to the receiver.
        return resultCode == Activity.RESULT_OK ? data : null;
    }
}
