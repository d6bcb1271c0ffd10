/*
 * Holds one action's icon resource id, label and PendingIntent. NotificationCompatBuilder.build
 * turns each one into a platform Notification.Action.
 */
package unnamed;

import android.app.PendingIntent;

/**
 * A button on a notification.
 */
public final class NotificationAction {
    public final int icon;
    public final CharSequence title;
    public final PendingIntent actionIntent;

    public NotificationAction(int icon, CharSequence title, PendingIntent actionIntent) {
        this.icon = icon;
        this.title = title;
        this.actionIntent = actionIntent;
    }
}
