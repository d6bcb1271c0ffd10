/*
 * Holds the long notification text that the notification builder sets.
 */
package unnamed;

/**
 * Big-text style of the alarm notification. The constructor's arguments are not used.
 */
public final class ExpandedTextStyle {
    public CharSequence bigText;

    public ExpandedTextStyle(int unusedFlags, boolean unusedOption) {
    }
}
