/*
 * A BillingConnection subclass that adds nothing of its own: both constructors pass their
 * arguments straight to the parent, so it connects, queries and reports purchases exactly as the
 * parent does.
 */
package unnamed;

import android.content.Context;

import com.galreto.bipolarecarepluss.MainActivity;

/**
 * The connection used when alternative billing is enabled; it connects as BillingConnection does.
 */
public final class AlternativeBillingConnection extends BillingConnection {

    public AlternativeBillingConnection(PendingPurchasesConfig params, Context context) {
        super(params, context);
    }

    public AlternativeBillingConnection(PendingPurchasesConfig params, Context context, MainActivity listener) {
        super(params, context, listener);
    }
}
