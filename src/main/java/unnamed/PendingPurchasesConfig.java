package unnamed;

/**
 * Says that pending purchases of one-time products are supported.
 */
public final class PendingPurchasesConfig {
}
