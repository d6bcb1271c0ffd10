/*
 * NotificationCompatBuilder.build reads text as the expanded body, and ProductFlowParams reads
 * both fields. Nothing in this class fills them.
 */
package unnamed;

/**
 * Big-text style for NotificationCompatBuilder. iniciarPago also uses it to hold a product's
 * details: subject is the ProductInfo and text its offer token. The constructor's arguments are
 * not used.
 */
public final class NotificationBigTextStyle {
    public CharSequence text;
    public Object subject;

    public NotificationBigTextStyle(int unusedFlags, boolean unusedOption) {
    }
}
