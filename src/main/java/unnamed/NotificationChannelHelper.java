/*
 * Applies the medication description and a repeating vibration pattern to a notification channel.
 */
package unnamed;

import android.app.NotificationChannel;

public final class NotificationChannelHelper {

    /**
     * The alarm channel's description and vibration pattern, as MainActivity sets them.
     */
    public static void configureChannel(NotificationChannel channel) {
        NotificationChannels.setMedicationDescription(channel);
        // The pattern waits 0 ms, then vibrates 1000 ms and pauses 500 ms in turn, giving three
        // pulses over 4000 ms.
        channel.setVibrationPattern(new long[]{0L, 1000L, 500L, 1000L, 500L, 1000L});
    }
}
