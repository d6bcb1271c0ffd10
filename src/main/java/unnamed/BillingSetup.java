/*
 * Collects the context, an untyped listener and pending-purchase settings; the last two stay null
 * until a caller sets them.
 */
package unnamed;

import android.content.Context;

/**
 * What MainActivity sets up before it picks a billing connection.
 */
public final class BillingSetup {
    public final Context context;
    public Object listener;
    public Object pendingParams;

    public BillingSetup(Context context) {
        this.context = context;
    }

    /**
     * The app does not enable alternative billing.
     */
    public final boolean hasAlternativeBilling() {
        return false;
    }
}
