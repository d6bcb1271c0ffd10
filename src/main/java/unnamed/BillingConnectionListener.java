/*
 * Runs when connect reports setup. On code 0 it stores both plans' details on the activity and,
 * when the purchase query returns nothing, turns premium off.
 */
package unnamed;

import com.galreto.bipolarecarepluss.MainActivity;

import java.util.List;

/**
 * When billing is connected: loads the plans, and turns premium off when no purchase is owned.
 */
public final class BillingConnectionListener {
    public static final List<String> PLAN_IDS = List.of("premium_mensual", "premium_anual");

    /**
     * Must be set before a successful setup is reported, since that path reads it.
     */
    public MainActivity activity;

    public final void onBillingSetupFinished(BillingOutcome outcome) {
        if (outcome.responseCode != 0) {
            return;
        }
        BillingConnection connection = activity.billingFlowManager;
        activity.productDetailsList = connection.queryProducts(PLAN_IDS);
        // An empty list also results when every purchase fails to parse, which turns premium off
        // too.
        if (connection.queryPurchases().isEmpty()) {
            activity.desactivarPremium();
        }
    }
}
