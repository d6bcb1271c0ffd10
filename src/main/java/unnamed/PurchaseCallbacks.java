/*
 * accept only logs the purchase result; the acknowledge response is what decides premium.
 */
package unnamed;

import android.util.Log;

import com.galreto.bipolarecarepluss.MainActivity;

import java.util.function.Consumer;

/**
 * The purchase result callback and the acknowledge listener. Only an acknowledge answered OK
 * turns premium on.
 */
public final class PurchaseCallbacks implements Consumer<Object> {
    public final MainActivity activity;

    public PurchaseCallbacks(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object result) {
        Log.d("BILLING", "Resultado de la compra: " + result);
    }

    public final void onAcknowledgePurchaseResponse(BillingOutcome outcome) {
        // Response code 0 calls activarPremium. Any other code is only logged as a warning.
        if (outcome.responseCode == 0) {
            activity.activarPremium();
        } else {
            Log.w("BILLING", "Compra no confirmada: " + outcome.responseCode);
        }
    }
}
