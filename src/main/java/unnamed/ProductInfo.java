/*
 * Parses one product's JSON once in the constructor, keeping the parsed object, the id and the
 * subscription offer tokens. getOneTimeOffer reads the same object again on each call.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A plan's details, read from the billing service's JSON.
 */
public final class ProductInfo {
    public final JSONObject json;
    public final String productId;
    public final List<SubscriptionOffer> subscriptionOffers;

    public ProductInfo(String productJson) throws JSONException {
        this.json = new JSONObject(productJson);
        // getString throws JSONException when productId is missing, so the constructor fails
        // rather than build a product without an id.
        this.productId = json.getString("productId");
        JSONArray offers = json.optJSONArray("subscriptionOfferDetails");
        // A product with no subscriptionOfferDetails array keeps a null list, not an empty one.
        if (offers == null) {
            this.subscriptionOffers = null;
        } else {
            this.subscriptionOffers = new ArrayList<>();
            for (int i = 0; i < offers.length(); i++) {
                subscriptionOffers.add(new SubscriptionOffer(offers.getJSONObject(i).optString("offerIdToken")));
            }
        }
    }

    /**
     * The one-time purchase offer, or null for a subscription.
     */
    public final SubscriptionOffer getOneTimeOffer() {
        JSONObject offer = json.optJSONObject("oneTimePurchaseOfferDetails");
        // Passing null as the default makes a missing offerIdToken null here, unlike the
        // one-argument optString used for subscription offers.
        return offer != null ? new SubscriptionOffer(offer.optString("offerIdToken", null)) : null;
    }
}
