/*
 * Finishes an alarm broadcast once its grouping delay has passed. It reads the text gathered in
 * NotificationReceiver's shared pendingMessages, together with the type of the last alarm. It then
 * notifies, hands the text to the activity, speaks or rings, and schedules a follow-up. All of
 * this works on static state shared with the receiver, and the broadcast is always finished at the
 * end.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galreto.bipolarecarepluss.NotificationReceiver;

/**
 * Runs 450 ms after the last alarm of a group: shows the grouped alarms in one notification,
 * sends them to the activity, speaks or rings, schedules the follow-up and finishes the broadcast.
 */
public final class DelayedNotificationRunnable implements Runnable {
    /**
     * 10 × 60 × 1000 = 600000 ms, ten minutes.
     */
    public static final long FOLLOW_UP_DELAY_MILLIS = 10 * 60 * 1000L;

    public final NotificationReceiver receiver;
    public final String title;
    public final String type;
    public final Context context;
    public final int notificationId;
    public final String timeStr;
    public final NotificationManager manager;
    public final Intent intent;
    public final String daysJson;
    public final BroadcastReceiver.PendingResult result;

    public DelayedNotificationRunnable(NotificationReceiver receiver, String title, String type, Context context,
                                       int notificationId, String timeStr, NotificationManager manager, Intent intent,
                                       String daysJson, BroadcastReceiver.PendingResult result) {
        this.receiver = receiver;
        this.title = title;
        this.type = type;
        this.context = context;
        this.notificationId = notificationId;
        this.timeStr = timeStr;
        this.manager = manager;
        this.intent = intent;
        this.daysJson = daysJson;
        this.result = result;
    }

    @Override
    public final void run() {
        // Cleared before anything else, so the slot is empty even when a stop request returns
        // early.
        NotificationReceiver.pendingNotificationRunnable = null;
        try {
            // A requested stop skips every step except finishing the broadcast in finally.
            if (NotificationReceiver.stopRequested.get()) {
                return;
            }
            String messages;
            String groupType;
            // Text and type are read under the list's lock, so a writer that takes the same lock
            // cannot change them between the two reads.
            synchronized (NotificationReceiver.pendingMessages) {
                messages = NotificationReceiver.pendingMessages.toString();
                groupType = NotificationReceiver.lastAlarmType;
            }
            NotificationReceiver.showAlarmNotification(context, messages, notificationId, false, timeStr, manager, intent, groupType);
            NotificationReceiver.sendAlarmToActivity(messages, groupType, false, timeStr);
            NotificationReceiver.playAlarmVoiceOrSound(context, notificationId, messages, timeStr, false);
            // followUpCode depends only on the type and time, so this follow-up replaces any
            // earlier one for the same pair.
            AlarmScheduler.scheduleAlarm(context, timeStr, messages, groupType,
                    System.currentTimeMillis() + FOLLOW_UP_DELAY_MILLIS, true, daysJson, false);
        } finally {
            // Runs even when a step throws, so the broadcast's async result is always finished and
            // the system is not left waiting for it.
            NotificationReceiver.finishResult(result);
        }
    }
}
