/*
 * Immutable holder for one offer token string, set at construction.
 */
package unnamed;

public final class SubscriptionOffer {
    public final String offerToken;

    public SubscriptionOffer(String offerToken) {
        this.offerToken = offerToken;
    }
}
