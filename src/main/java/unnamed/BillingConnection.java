/*
 * Wraps the billing service calls in the app's own types. connect reports the setup result to
 * BillingConnectionListener, and queryProducts and queryPurchases turn JSON strings into
 * ProductInfo and Purchase objects. acknowledge reports through PurchaseCallbacks, and launchFlow
 * starts a purchase. The service calls onPurchasesUpdated on this object, which forwards to the
 * activity when one was given.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.vending.billing.PlayBillingService;
import com.galreto.bipolarecarepluss.MainActivity;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's connection to the billing service; purchase updates go to the listener's
 * onPurchasesUpdated.
 */
public class BillingConnection implements PlayBillingService.PurchasesListener {
    public final PendingPurchasesConfig params;
    public final Context context;
    public final MainActivity listener;

    public BillingConnection(PendingPurchasesConfig params, Context context) {
        // Without a listener, purchase updates from the service are dropped.
        this(params, context, null);
    }

    public BillingConnection(PendingPurchasesConfig params, Context context, MainActivity listener) {
        this.params = params;
        this.context = context;
        this.listener = listener;
    }

    public final void connect(BillingConnectionListener connectionListener) {
        // Registers this object as the service's purchases listener, so later updates arrive at
        // onPurchasesUpdated. The returned code becomes the setup outcome.
        connectionListener.onBillingSetupFinished(new BillingOutcome(PlayBillingService.connect(this)));
    }

    public final ArrayList<ProductInfo> queryProducts(List<String> productIds) {
        ArrayList<ProductInfo> products = new ArrayList<>();
        // The try wraps the whole loop, so the first unreadable product ends it and only the
        // products read before it are returned.
        try {
            for (String json : PlayBillingService.queryProducts(productIds)) {
                products.add(new ProductInfo(json));
            }
        } catch (JSONException e) {
            Log.e("BILLING", "Error leyendo planes", e);
        }
        return products;
    }

    public final List<Purchase> queryPurchases() {
        return parse(PlayBillingService.queryPurchases());
    }

    public final void acknowledge(AcknowledgeRequest request, PurchaseCallbacks callbacks) {
        int code;
        try {
            // A failure to read the service's reply is reported as code 6 instead of being thrown.
            code = PlayBillingService.acknowledge(request.purchaseToken);
        } catch (JSONException e) {
            code = 6;
        }
        callbacks.onAcknowledgePurchaseResponse(new BillingOutcome(code));
    }

    public final void launchFlow(Activity activity, FlowRequest request) {
        // Only the first product and its offer token are used, so the request must hold at least
        // one product.
        ProductFlowParams product = request.productParams.get(0);
        PlayBillingService.launchPurchase(product.product.productId, product.offerToken);
    }

    @Override
    public final void onPurchasesUpdated(int responseCode, List<String> purchases) {
        if (listener != null) {
            // Purchases are parsed only on code 0; any other code passes null, so the listener
            // must check the outcome first.
            listener.onPurchasesUpdated(new BillingOutcome(responseCode), responseCode == 0 ? parse(purchases) : null);
        }
    }

    public static List<Purchase> parse(List<String> purchases) {
        List<Purchase> parsed = new ArrayList<>();
        // Unlike queryProducts, an unreadable entry is skipped here and the remaining ones are
        // still parsed.
        for (String json : purchases) {
            try {
                parsed.add(new Purchase(json));
            } catch (JSONException e) {
                Log.e("BILLING", "Compra ilegible", e);
            }
        }
        return parsed;
    }
}
