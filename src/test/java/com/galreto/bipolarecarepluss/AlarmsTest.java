/*
 * Robolectric tests of the alarm path from the page to what the user sees. The page bridge
 * schedules an alarm, and alarms are fired by sending broadcasts straight to NotificationReceiver.
 * The tests check the notification, the grouping of alarms that share a time, the spoken text,
 * follow-up and snooze alarms, and the overlay JavaScript the activity evaluates. Helpers find
 * alarms in ShadowAlarmManager by PendingIntent request code and compute notification ids from the
 * time. Every test depends on AppTestBase clearing the receiver's static grouping state, because
 * alarms from one test would otherwise merge into the next test's group.
 */
package com.galreto.bipolarecarepluss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import unnamed.AlarmScheduler;
import unnamed.WebAppInterface;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest extends AppTestBase {

    /**
     * This is the shadow of the real AlarmManager service, so scheduled alarms can be inspected
     * without waiting for them to fire.
     */
    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Builds the extras the receiver reads; a null title or days string is put as a null extra,
     * which getStringExtra returns as null.
     */
    static Intent alarm(String title, String type, String time, String daysJson) {
        return new Intent().putExtra("TITLE", title).putExtra("TYPE", type).putExtra("TIME_STR", time).putExtra("DAYS_JSON", daysJson);
    }

    /**
     * Each broadcast is delivered and the main looper idled at once, so every intent arrives as
     * its own firing. The final 500 ms idle lets delayed posts run before the assertions.
     */
    void fire(Intent... intents) {
        for (Intent intent : intents) {
            app.sendBroadcast(intent.setClass(app, NotificationReceiver.class));
            ShadowLooper.idleMainLooper();
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Notification id the tests expect: the hashCode of the time plus _FU for a follow-up or _NORM
     * otherwise, so 08:00 gives the hash of 08:00_NORM.
     */
    static int alarmId(String time, boolean followUp) {
        return (time + (followUp ? "_FU" : "_NORM")).hashCode();
    }

    /**
     * Linear search by request code that returns null when nothing matches, which the stop test
     * uses to confirm the follow-up alarm was cancelled.
     */
    ShadowAlarmManager.ScheduledAlarm scheduledWithCode(int code) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            if (shadowOf(a.operation).getRequestCode() == code) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void scheduleFromThePageSetsTheAlarmAndPostsTheUpcomingNotification() throws Exception {
        ActivityController<MainActivity> controller = startController();
        WebAppInterface bridge = bridge(controller.get());
        // One hour ahead, so the alarm lies in the future.
        long at = System.currentTimeMillis() + 3_600_000L;
        bridge.programarAlarma("08:00", "Ibuprofeno (1 u)", "Medication", at, "[1,2]");

        ShadowAlarmManager.ScheduledAlarm scheduled = alarms().peekNextScheduledAlarm();
        assertEquals(at, scheduled.getTriggerAtMs());
        Intent intent = shadowOf(scheduled.operation).getSavedIntent();
        assertEquals(NotificationReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals("Ibuprofeno (1 u)", intent.getStringExtra("TITLE"));
        assertEquals("08:00", intent.getStringExtra("TIME_STR"));
        assertEquals("Medication", intent.getStringExtra("TYPE"));
        assertEquals("[1,2]", intent.getStringExtra("DAYS_JSON"));
        // The default of true makes the check fail when the extra is missing, not only when it is
        // true.
        assertFalse(intent.getBooleanExtra("IS_FOLLOW_UP", true));
        // The scheduler also keeps a JSON list in AlarmsPrefs, and its first entry holds the same
        // trigger time.
        JSONArray record = new JSONArray(prefs("AlarmsPrefs").getString("scheduled_alarms", "[]"));
        assertEquals(at, record.getJSONObject(0).getLong("triggerTime"));

        // Resetting the refresh time lets the pause and resume that follow really rebuild the
        // upcoming notification 999.
        MainActivity.lastAlarmUpdateTime = 0;
        controller.pause().resume();
        Notification upcoming = shadowOf(notificationManager()).getNotification(999);
        assertEquals("upcoming_channel", upcoming.getChannelId());
        assertEquals("Próxima Dosis", upcoming.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ibuprofeno (1 u)", upcoming.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // FLAG_ONGOING_EVENT keeps the user from swiping the upcoming notification away.
        assertTrue((upcoming.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Stopping the voice within the refresh guard's 6 s cancels all, then puts the upcoming one back.
        bridge.detenerVoz();
        assertNull(shadowOf(notificationManager()).getNotification(999));
        // One second of looper time is enough for the delayed repost.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(shadowOf(notificationManager()).getNotification(999));
    }

    @Test
    public void firedAlarmsOfOneTimeAreGroupedShownSentSpokenAndFollowedUp() throws Exception {
        MainActivity activity = start();
        initTts(activity);
        // Two types fire at 08:00. The first has no days list and the second an empty one, and
        // both still fire today.
        fire(alarm("Ibuprofeno (1 u)", "Medication", "08:00", null), alarm("Dentista", "Appointment", "08:00", "[]"));

        // Both alarms share one notification, whose id depends only on the time.
        Notification n = shadowOf(notificationManager()).getNotification(alarmId("08:00", false));
        assertEquals("alarm_channel_v11", n.getChannelId());
        assertEquals("💊✅ Tratamiento Múltiple", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ibuprofeno (1 u), Dentista", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("PARAR", n.actions[0].title.toString());
        assertEquals("POSPONER", n.actions[1].title.toString());
        // The stop action carries the group's type, Medication here.
        assertEquals("Medication", shadowOf(n.actions[0].actionIntent).getSavedIntent().getStringExtra("TYPE"));
        Intent fullScreen = shadowOf(n.fullScreenIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), fullScreen.getComponent().getClassName());
        assertTrue(fullScreen.getBooleanExtra("FROM_ALARM", false));

        // A further idle delivers the overlay script the activity posts after the notification.
        ShadowLooper.idleMainLooper();
        // The medication line is rebuilt as name, time and the dose in parentheses, while the
        // appointment stays a bare name. The group type and a false follow-up flag follow the
        // list.
        assertEquals("if(window.updateAlarmOverlay){ window.updateAlarmOverlay([\"Ibuprofeno - (08:00) - (1 u)\",\"Dentista\"], 'Medication', false); }",
                shadowOf(activity.webView).getLastEvaluatedJavascript());
        // Speech is queued from a separate thread; join waits up to 2 s for it.
        activity.speechThread.join(2000);
        // Both sentences go out as one utterance, with the time and the dose spoken as words.
        assertEquals(List.of("Es hora de tomar tu Ibuprofeno a las 8 en punto una unidad. Es hora de tu cita médica con Dentista a las 8 en punto"),
                shadowOf(activity.textToSpeech).getSpokenTextList());

        // One follow-up alarm, keyed by type and time, is scheduled for the whole group.
        ShadowAlarmManager.ScheduledAlarm followUp = scheduledWithCode(AlarmScheduler.followUpCode("Medication", "08:00"));
        assertTrue(shadowOf(followUp.operation).getSavedIntent().getBooleanExtra("IS_FOLLOW_UP", false));
        // Once the receiver has finished it holds no pending result.
        assertNull(NotificationReceiver.pendingResult);
    }

    @Test
    public void groupingKeepsTheHighestTypeAndTagsEachLineOnceAndRingsWhenVoiceIsOff() {
        // commit rather than apply, so the setting is written before any broadcast is read.
        prefs("bipolarcare_prefs").edit().putBoolean("voice_alarm_enabled", false).commit();
        // Five alarms fire at 09:00: two tasks, one appointment sent with and without its tag, and
        // a pharmacy alarm with no title.
        fire(alarm("Caminar lejos", "Task", "09:00", null), alarm("Caminar", "Task", "09:00", null), alarm("2_APT|Dentista", "Appointment", "09:00", null),
                alarm("Dentista", "Appointment", "09:00", null), alarm(null, "Pharmacy", "09:00", null));

        // Appointment is kept as the group type over Task and Pharmacy, whatever order they
        // arrived in.
        assertEquals("Appointment", NotificationReceiver.lastAlarmType);
        // Each line is tagged once. The already tagged Dentista is not tagged again and its
        // untagged copy is dropped. Caminar is kept although Caminar lejos contains it, so
        // matching compares whole lines, and a null title becomes Recordatorio.
        assertEquals("4_TSK|Caminar lejos\n4_TSK|Caminar\n2_APT|Dentista\n3_PHR|Recordatorio", NotificationReceiver.pendingMessages.toString());
        Notification n = shadowOf(notificationManager()).getNotification(alarmId("09:00", false));
        // The notification text shows the lines without their tags.
        assertEquals("Caminar lejos, Caminar, Dentista, Recordatorio", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // With voice off, the alarm vibrates with this pattern instead.
        assertArrayEquals(new long[]{0, 1000, 500, 1000}, shadowOf(MainActivity.alarmVibrator).getPattern());
    }

    @Test
    public void theDayFilterSkipsAnotherWeekdayAndTheReceiverConfiguresTheChannel() {
        // Days are numbered from 0 for Sunday, while DAY_OF_WEEK runs from 1 for Sunday to 7 for
        // Saturday. Taken mod 7 it is therefore tomorrow's number: on Saturday, 7 % 7 gives 0,
        // Sunday.
        int tomorrow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7;
        fire(alarm("Ibuprofeno", "Medication", "10:00", "[" + tomorrow + "]"));

        assertNull(shadowOf(notificationManager()).getNotification(alarmId("10:00", false)));
        // A skipped alarm also leaves no pending result behind.
        assertNull(NotificationReceiver.pendingResult);
        // The channel exists even though the alarm was skipped, so the receiver sets it up before
        // applying the day filter.
        NotificationChannel channel = notificationManager().getNotificationChannel("alarm_channel_v11");
        assertEquals("Alarmas para medicamentos, tareas y chequeos clínicos", channel.getDescription());
        assertEquals(6, channel.getVibrationPattern().length);
    }

    @Test
    public void aFollowUpShowsTheConfirmationAtOnce() {
        // Sent directly and not through fire, because a follow-up needs no delayed post; one idle
        // is enough.
        app.sendBroadcast(alarm("1_MED|Ibuprofeno", "Medication", "08:00", null).putExtra("IS_FOLLOW_UP", true)
                .setClass(app, NotificationReceiver.class));
        ShadowLooper.idleMainLooper();

        // Follow-ups use the _FU id, so they never replace the first notification. Their text
        // drops the type tag.
        Notification n = shadowOf(notificationManager()).getNotification(alarmId("08:00", true));
        assertEquals("💊 Confirmación de Toma", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ibuprofeno", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void stopFromTheNotificationCancelsEverythingAndClosesTheOverlay() throws Exception {
        MainActivity activity = start();
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Alarm volume is set to 1 before firing and checked to be 1 again after the stop.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
        fire(alarm("Ibuprofeno", "Medication", "08:00", null));
        Notification n = shadowOf(notificationManager()).getNotification(alarmId("08:00", false));
        assertNotNull(scheduledWithCode(AlarmScheduler.followUpCode("Medication", "08:00")));
        assertEquals("Medication", prefs("bipolarcare_prefs").getString("active_alarm_type", null));

        // The first action is the stop button.
        n.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();

        assertNull(shadowOf(notificationManager()).getNotification(alarmId("08:00", false)));
        assertNull(scheduledWithCode(AlarmScheduler.followUpCode("Medication", "08:00")));
        // The stored alarm list in AlarmsPrefs is emptied as well.
        assertEquals("[]", prefs("AlarmsPrefs").getString("scheduled_alarms", null));
        assertNull(prefs("bipolarcare_prefs").getString("active_alarm_type", null));
        assertTrue(activity.alarmStopping);
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals("", shadowOf(activity.textToSpeech).getLastSpokenText());
        assertEquals("if(window.closeAlarmOverlay){ window.closeAlarmOverlay(); }", shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void snoozeCancelsAndSchedulesTheSameAlarmFiveMinutesLater() throws Exception {
        fire(alarm("Dentista", "Appointment", "11:00", "[]"));
        Notification n = shadowOf(notificationManager()).getNotification(alarmId("11:00", false));
        long before = System.currentTimeMillis();

        // The second action is the snooze button.
        n.actions[1].actionIntent.send();
        ShadowLooper.idleMainLooper();

        assertNull(shadowOf(notificationManager()).getNotification(alarmId("11:00", false)));
        // The snooze request code is the hash of type, time, tagged title and SNOOZE joined by
        // underscores.
        ShadowAlarmManager.ScheduledAlarm snooze = scheduledWithCode("Appointment_11:00_2_APT|Dentista_SNOOZE".hashCode());
        long delay = snooze.getTriggerAtMs() - before;
        // Five minutes is 300000 ms, and the 10 s margin covers the time between reading the clock
        // and sending the action.
        assertTrue(delay >= 300_000L && delay < 310_000L);
        Intent intent = shadowOf(snooze.operation).getSavedIntent();
        // The title is kept already tagged, so the snoozed alarm keeps its type tag.
        assertEquals("2_APT|Dentista", intent.getStringExtra("TITLE"));
        assertEquals("Appointment", intent.getStringExtra("TYPE"));
    }

    @Test
    public void openingFromAnAlarmShowsOverTheLockScreenAndGivesThePageTheOverlay() {
        Intent fromAlarm = new Intent(app, MainActivity.class).putExtra("FROM_ALARM", true)
                .putExtra("ALARM_TITLE", "4_TSK|Caminar").putExtra("ALARM_TYPE", "Task").putExtra("TIME_STR", "07:30");
        // setup takes the activity through creation to resume with the alarm intent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, fromAlarm).setup();
        MainActivity activity = controller.get();
        // The activity shows over the lock screen and turns the screen on.
        assertTrue(shadowOf(activity).getShowWhenLocked());
        assertTrue(shadowOf(activity).getTurnScreenOn());
        // 700 ms lets the delayed overlay script run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals("if(window.updateAlarmOverlay){ window.updateAlarmOverlay([\"Caminar - (07:30)\"], 'Task', false); }",
                shadowOf(activity.webView).getLastEvaluatedJavascript());

        // onCreate removed FROM_ALARM from the intent it started with.
        controller.newIntent(new Intent(fromAlarm).putExtra("FROM_ALARM", true).putExtra("IS_FOLLOW_UP", true));
        ShadowLooper.idleMainLooper();
        // A follow-up intent sets the last argument of updateAlarmOverlay to true.
        assertEquals("if(window.updateAlarmOverlay){ window.updateAlarmOverlay([\"Caminar - (07:30)\"], 'Task', true); }",
                shadowOf(activity.webView).getLastEvaluatedJavascript());
    }
}
