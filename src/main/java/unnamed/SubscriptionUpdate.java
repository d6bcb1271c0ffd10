package unnamed;

/**
 * The plan a purchase replaces; the app's purchases replace none.
 */
public final class SubscriptionUpdate {
}
