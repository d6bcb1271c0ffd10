// Stand-in for the Play Store's billing service (a host, not rebuilt here). It connects, returns
// the plans it is asked for, answers every purchase flow unpaid (user cancelled) and owns no
// purchase. Only a test's own call to givePurchase gives it one.
package com.android.vending.billing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class PlayBillingService {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_NOT_OWNED = 8;

    public interface PurchasesListener {
        void onPurchasesUpdated(int responseCode, List<String> purchases);
    }

    public static final List<JSONObject> owned = new ArrayList<>();
    public static PurchasesListener listener;

    public static int connect(PurchasesListener purchasesListener) {
        listener = purchasesListener;
        // Always reports OK, while a real Play billing connection can fail.
        return OK;
    }

    /**
     * One subscription plan for each id asked, with one offer.
     */
    public static List<String> queryProducts(List<String> productIds) throws JSONException {
        List<String> products = new ArrayList<>();
        for (String id : productIds) {
            // Each plan has only an id, a type and one offer token built from the id, without the
            // title, description or pricing phases of real Play product details.
            JSONObject offer = new JSONObject().put("offerIdToken", id + ":offer");
            products.add(new JSONObject().put("productId", id).put("type", "subs")
                    .put("subscriptionOfferDetails", new JSONArray().put(offer)).toString());
        }
        return products;
    }

    /**
     * Shows no purchase screen: the flow ends unpaid, as if the user cancelled, and the listener
     * is told so.
     */
    public static void launchPurchase(String productId, String offerToken) {
        if (listener != null) {
            listener.onPurchasesUpdated(USER_CANCELED, List.of());
        }
    }

    public static List<String> queryPurchases() {
        List<String> purchases = new ArrayList<>();
        for (JSONObject purchase : owned) {
            purchases.add(purchase.toString());
        }
        return purchases;
    }

    public static int acknowledge(String purchaseToken) throws JSONException {
        for (JSONObject purchase : owned) {
            if (purchase.optString("purchaseToken").equals(purchaseToken)) {
                purchase.put("acknowledged", true);
                return OK;
            }
        }
        return ITEM_NOT_OWNED;
    }

    public static void givePurchase(String purchaseJson) throws JSONException {
        owned.add(new JSONObject(purchaseJson));
        if (listener != null) {
            listener.onPurchasesUpdated(OK, List.of(purchaseJson));
        }
    }
}
