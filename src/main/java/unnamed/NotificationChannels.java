/*
 * Static one-line helpers that build notification channels with fixed ids, names and importance,
 * set channel options, and wrap a few other framework calls such as a vibration waveform, a
 * configuration color mode and icon bounds. Channel options only take effect if they are applied
 * before the channel is registered with NotificationManager.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.res.Configuration;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.os.VibrationEffect;

/**
 * Static helpers for notification channels and related framework calls.
 */
public abstract class NotificationChannels {

    public static void enableBypassDnd(NotificationChannel channel) {
        channel.setBypassDnd(true);
    }

    public static void setLockscreenPublic(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }

    public static void setAlarmDescription(NotificationChannel channel) {
        channel.setDescription("Informa sobre la próxima alarma programada");
    }

    public static void hideBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static NotificationChannel createAlarmChannel() {
        // IMPORTANCE_HIGH lets notifications on this channel appear as heads-up alerts.
        return new NotificationChannel("alarm_channel_v11", "Alertas Médicas Críticas", NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel findAvailabilityChannel(NotificationManager notificationManager) {
        // Returns null when no channel with this id exists, leaving the caller to decide whether
        // to create it.
        return notificationManager.getNotificationChannel("com.google.android.gms.availability");
    }

    public static NotificationChannel createAvailabilityChannel(String channelName) {
        // Uses the same id that findAvailabilityChannel looks up, so once registered this channel
        // is found by later lookups.
        return new NotificationChannel("com.google.android.gms.availability",
                channelName, NotificationManager.IMPORTANCE_HIGH);
    }

    public static VibrationEffect createVibrationWaveform(long[] pattern) {
        // A repeat index of -1 plays the timing pattern once without looping.
        return VibrationEffect.createWaveform(pattern, -1);
    }

    public static void setMedicationDescription(NotificationChannel channel) {
        channel.setDescription("Alarmas para medicamentos, tareas y chequeos clínicos");
    }

    public static void setColorMode(Configuration configuration, int colorMode) {
        // Writes the field directly, with no check of the mask bits.
        configuration.colorMode = colorMode;
    }

    public static void setIconBounds(AdaptiveIconDrawable adaptiveIcon, int width, int height) {
        // Anchors the icon at the origin with the given size.
        adaptiveIcon.setBounds(0, 0, width, height);
    }

    public static NotificationChannel createUpcomingChannel() {
        // IMPORTANCE_DEFAULT makes sound but does not show as a heads-up alert.
        return new NotificationChannel("upcoming_channel", "Próxima Dosis (Info)", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void setReportDescription(NotificationChannel channel) {
        channel.setDescription("Notificaciones de reportes clínicos generados");
    }

    public static NotificationChannel createDownloadChannel() {
        return new NotificationChannel("download_channel_v3", "Descargas de Reportes", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void enableChannelVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }
}
