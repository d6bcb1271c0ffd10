/*
 * Holds one response code, passed unchanged from the billing service to callers.
 */
package unnamed;

/**
 * A billing response code: 0 is OK, 1 user cancelled, 8 item not owned.
 */
public final class BillingOutcome {
    public final int responseCode;

    public BillingOutcome(int responseCode) {
        this.responseCode = responseCode;
    }
}
