/*
 * Describes a purchase to launch; BillingConnection.launchFlow reads only the first productParams
 * entry.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class FlowRequest {
    public boolean hasPackageName;
    public SubscriptionUpdate subscriptionUpdate;
    public ArrayList<Object> extraParams;
    public List<ProductFlowParams> productParams;
}
