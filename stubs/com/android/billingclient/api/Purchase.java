// Stand-in for Play Billing's com.android.billingclient.api.Purchase (its AAR is not served
// here): field c holds the purchase JSON as the billing service sent it.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {
    public final JSONObject c;

    /**
     * Takes only the JSON, while Play Billing's Purchase also takes a signature.
     */
    public Purchase(String json) throws JSONException {
        this.c = new JSONObject(json);
    }
}
