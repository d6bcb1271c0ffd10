/*
 * Holds the activity and the share target for one share of the report. Both are fixed at
 * construction.
 */
package unnamed;

import com.galreto.bipolarecarepluss.MainActivity;

/**
 * A share of the report: shareTarget is the recipient's e-mail address, or empty for none.
 */
public final class ShareRequest {
    public final MainActivity activity;
    public final String shareTarget;

    public ShareRequest(MainActivity activity, String shareTarget) {
        this.activity = activity;
        this.shareTarget = shareTarget;
    }
}
