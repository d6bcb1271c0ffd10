/*
 * Callers set the public fields and flags, then call build. build copies the fields into a
 * platform Notification.Builder, adds the actions and a big-text style, and merges the stored
 * flags into the result. The notification field only supplies the small icon and the flag bits and
 * is never returned itself. Each call to build makes a fresh Notification from the same fields.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;

import java.util.ArrayList;

/**
 * Collects a notification's parts in fields and builds the platform Notification from them.
 */
public final class NotificationCompatBuilder {
    public final Context context;
    public final String channelId;
    public final Notification notification = new Notification();
    public final ArrayList<NotificationAction> actions = new ArrayList<>();
    public String groupKey;
    public int color;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public CharSequence subText;
    public int priority;
    public String category;
    public int visibility;
    public android.app.PendingIntent contentIntent;
    public android.app.PendingIntent fullScreenIntent;
    public Bitmap largeIcon;
    public Object style;

    public NotificationCompatBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public static CharSequence limitLength(CharSequence text) {
        // Caps text at 5120 characters. A 6000-character string comes back as its first 5120
        // characters, while null and shorter text pass through unchanged.
        if (text != null && text.length() > 5120) {
            return text.subSequence(0, 5120);
        }
        return text;
    }

    public final void setLargeIcon(Bitmap bitmap) {
        this.largeIcon = bitmap;
    }

    /**
     * Edits only the flag bits held in the notification field. They reach the built Notification
     * in build.
     */
    public final void setFlag(int mask, boolean value) {
        if (value) {
            notification.flags |= mask;
        } else {
            notification.flags &= ~mask;
        }
    }

    public final void setStyle(Object style) {
        this.style = style;
    }

    @SuppressWarnings("deprecation")
    public final Notification build() {
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(notification.icon)
                .setLargeIcon(largeIcon)
                .setGroup(groupKey)
                .setColor(color)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSubText(subText)
                .setPriority(priority)
                .setCategory(category)
                .setVisibility(visibility)
                .setContentIntent(contentIntent);
        if (fullScreenIntent != null) {
            // A full-screen intent is only added when one is set, and true is passed as the
            // high-priority argument.
            builder.setFullScreenIntent(fullScreenIntent, true);
        }
        for (NotificationAction action : actions) {
            // Each action's icon is an int resource id, so it is wrapped as a resource Icon of
            // this context.
            builder.addAction(new Notification.Action.Builder(
                    Icon.createWithResource(context, action.icon), action.title, action.actionIntent).build());
        }
        // Either style class can supply the expanded text. Any other style object, or null, gives
        // no big-text style.
        CharSequence bigText = style instanceof ExpandedTextStyle ? ((ExpandedTextStyle) style).bigText
                : style instanceof NotificationBigTextStyle ? ((NotificationBigTextStyle) style).text : null;
        if (bigText != null) {
            builder.setStyle(new Notification.BigTextStyle().bigText(bigText));
        }
        Notification built = builder.build();
        // OR-ing adds the bits set through setFlag on top of those the platform builder set.
        // Clearing a bit with setFlag(mask, false) cannot remove a bit the builder set itself.
        built.flags |= notification.flags;
        return built;
    }
}
