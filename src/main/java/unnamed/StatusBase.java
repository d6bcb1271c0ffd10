/*
 * Exception whose message is the status code, a colon, then the status message.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

/**
 * An exception carrying a Play services Status.
 */
public class StatusBase extends Exception {
    public final Status status;

    public StatusBase(Status status) {
        super(status.statusCode + ": " + status.statusMessage);
        this.status = status;
    }
}
