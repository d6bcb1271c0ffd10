/*
 * Carries the purchase token that BillingConnection.acknowledge hands to the billing service.
 */
package unnamed;

public final class AcknowledgeRequest {
    public String purchaseToken;
}
