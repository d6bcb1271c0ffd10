/*
 * Receives alarm broadcasts and turns them into an ongoing full-screen notification plus speech or
 * sound, and also handles the stop and snooze broadcasts that the notification's own buttons send
 * back. Normal alarms are batched: each title line gets a type prefix and goes into a shared
 * static buffer, and a DelayedNotificationRunnable is posted 450 ms later, replacing any earlier
 * one, so only the last alarm in a burst leaves a pending runnable. Follow-ups are shown at once.
 * State shared across broadcasts lives in static fields: the buffer and its batch keys, the
 * pending runnable, a stop flag checked before any speech, the wake lock, and the one goAsync
 * result kept open while delayed work waits. Stop and snooze remove the runnable, silence output,
 * cancel the notification and clear the stored active alarm.
 */
package com.galreto.bipolarecarepluss;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import com.galreto.bipolarecarepluss2.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

import unnamed.AlarmScheduler;
import unnamed.DelayedNotificationRunnable;
import unnamed.ExpandedTextStyle;
import unnamed.MainActivityAlarmRunnable;
import unnamed.MainActivityStopRunnable;
import unnamed.NotificationAction;
import unnamed.NotificationChannelHelper;
import unnamed.NotificationChannels;
import unnamed.NotificationCompatBuilder;

/**
 * Every broadcast runs on a fresh receiver instance, so anything that must survive between alarms
 * is held in static fields.
 */
public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Created once and shared by all broadcasts; because it is not reference counted, a single
     * release frees it however many times acquire ran.
     */
    public static PowerManager.WakeLock wakeLock;

    /**
     * Builds the lock lazily, then acquires it only when not already held, so a second alarm does
     * not extend the running timeout; any failure is logged and the alarm carries on without a
     * lock.
     */
    public static synchronized void acquireWakeLock(Context context) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm == null) return;

            if (wakeLock == null) {
                wakeLock = pm.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                        "BipolarCarePlus:AlarmWakeLock"
                );
                // Without this, each acquire would need its own release, and the single release in
                // stop or snooze would leave the lock held.
                wakeLock.setReferenceCounted(false);
            }

            if (!wakeLock.isHeld()) {
                // 3 × 60 × 1000 = 180000 ms; the timeout frees the CPU even when no stop or snooze
                // ever arrives.
                wakeLock.acquire(3 * 60 * 1000L); // 3 minutos máx
                Log.d(TAG, "🔆 WakeLock de CPU adquirido");
            }

        } catch (Exception e) {
            Log.e(TAG, "Error adquiriendo WakeLock", e);
        }
    }

    /**
     * Called at the end of stop and snooze; does nothing when the lock was never made or has
     * already timed out.
     */
    public static synchronized void releaseWakeLock() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                Log.d(TAG, "🔅 WakeLock liberado manualmente");
            }
        } catch (Exception ignored) {}
    }

    private static final String TAG = "NotificationReceiver";

    // ✅ Variables estáticas para agrupar alarmas en el mismo texto
    public static String lastAlarmTime = "";
    /**
     * Highest-priority type in the current batch; queueAlarm resets it at each new batch and
     * updateLastAlarmType only raises it.
     */
    public static String lastAlarmType = "Medication";
    /**
     * Time the current batch began; it is written only when a batch starts, so a batch lasts two
     * minutes from its first alarm, not from its latest.
     */
    public static long lastAlarmMillis = 0L;
    /**
     * Newline-separated, type-prefixed lines of the current batch; queueAlarm locks on this object
     * while changing it.
     */
    public static final StringBuilder pendingMessages = new StringBuilder();
    /**
     * Bound to the main looper, so the delayed runnable runs on the UI thread whatever thread
     * posted it.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most one is kept; queueAlarm, stop and snooze all remove it from the handler before
     * dropping the reference.
     */
    public static DelayedNotificationRunnable pendingNotificationRunnable = null;

    // ✅ Flag para controlar la ejecución continua del TTS
    public static final AtomicBoolean stopRequested = new AtomicBoolean(false);

    /**
     * The latest goAsync result; onReceive finishes any older one before storing a new one, and
     * finishResult clears the field only when handed this same object.
     */
    public static BroadcastReceiver.PendingResult pendingResult = null;

    // ==========================================
    // 📌 Prefijos de tipo
    // ==========================================
    public static String getTypeTag(String type) {
        // The digit orders the types, Medication first; any other value, including null, falls to
        // the task tag, e.g. "pharmacy" gives "3_PHR|" and "Note" gives "4_TSK|".
        if ("Medication".equalsIgnoreCase(type)) return "1_MED|";
        if ("Appointment".equalsIgnoreCase(type)) return "2_APT|";
        if ("Pharmacy".equalsIgnoreCase(type)) return "3_PHR|";
        return "4_TSK|";
    }

    /**
     * Checks only the start of the string, so a tag later in the text does not count.
     */
    public static boolean hasTypeTag(String s) {
        if (s == null) return false;
        return s.startsWith("1_MED|") ||
               s.startsWith("2_APT|") ||
               s.startsWith("3_PHR|") ||
               s.startsWith("4_TSK|");
    }

    // =============================================================
    // 🔹 Cancelar Follow-up
    // =============================================================
    public static void cancelFollowUp(
            Context context,
            String timeStr,
            String type
    ) {
        // The request code must match the one the follow-up was scheduled with: a null type
        // becomes "Medication" and a null time "", so type "Medication" and time "08:00" give the
        // hash of "Medication_08:00_FOLLOWUP".
        try {
            AlarmManager am = (AlarmManager)
                    context.getSystemService(Context.ALARM_SERVICE);
            if (am == null) return;

            String t    = type != null ? type.trim() : "Medication";
            String time = timeStr != null ? timeStr.trim() : "";

            int code = (t + "_" + time + "_FOLLOWUP").hashCode();

            // Target: el receiver, con action nula
            Intent intent = new Intent(context, NotificationReceiver.class);

            // FLAG_NO_CREATE returns null instead of creating a PendingIntent when none matches,
            // so nothing new is registered just to be cancelled; extras take no part in the match,
            // so this bare intent is enough.
            PendingIntent pi = PendingIntent.getBroadcast(
                    context,
                    code,
                    intent,
                    PendingIntent.FLAG_NO_CREATE
                            | PendingIntent.FLAG_IMMUTABLE
            );

            if (pi != null) {
                // The alarm is removed from AlarmManager, and cancelling the PendingIntent itself
                // makes later NO_CREATE lookups return null.
                am.cancel(pi);
                pi.cancel();
            }

        } catch (Exception e) {
            Log.e(TAG, "Error cancelando follow-up", e);
        }
    }

    /**
     * Static synchronized locks the class object, the same monitor as the block in onReceive, so
     * swapping and clearing the shared result cannot interleave.
     */
    public static synchronized void finishResult(BroadcastReceiver.PendingResult result) {

        // Calling finish twice on one result throws, which the catch below absorbs.
        if (result == null) return;

        try {
            result.finish();
        } catch (Exception ignored) {}

        // Clearing only on identity keeps a newer broadcast's result in place when an older one is
        // finished late.
        if (pendingResult == result) {
            pendingResult = null;
        }
    }

    /**
     * Priority is Medication, Appointment, Pharmacy, Task: a type replaces the stored one only
     * when nothing of higher priority is held; e.g. stored "Pharmacy" plus "Appointment" gives
     * "Appointment", then "Task" leaves "Appointment". Null and unknown types change nothing.
     */
    public static void updateLastAlarmType(String type) {
        if (type == null) return;

        if ("Medication".equalsIgnoreCase(type)) {
            lastAlarmType = "Medication";
        } else if ("Appointment".equalsIgnoreCase(type)
                && !"Medication".equalsIgnoreCase(lastAlarmType)) {
            lastAlarmType = "Appointment";
        } else if ("Pharmacy".equalsIgnoreCase(type)
                && !"Medication".equalsIgnoreCase(lastAlarmType)
                && !"Appointment".equalsIgnoreCase(lastAlarmType)) {
            lastAlarmType = "Pharmacy";
        } else if ("Task".equalsIgnoreCase(type)
                && !"Medication".equalsIgnoreCase(lastAlarmType)
                && !"Appointment".equalsIgnoreCase(lastAlarmType)
                && !"Pharmacy".equalsIgnoreCase(lastAlarmType)) {
            lastAlarmType = "Task";
        }
    }

    /**
     * Order matters: channel setup runs first for every action, stop and snooze return before
     * goAsync, and only real alarms take the async result and the wake lock.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {

        if (context == null || intent == null) return;

        // The application context outlives this receiver call, which matters because it is handed
        // to a runnable that runs 450 ms later.
        Context appCtx = context.getApplicationContext();
        final String action = intent.getAction();

        Log.d(TAG, "📡 onReceive() action=" + action);

        // 🔹 Reset del flag de parada
        if (!"ACTION_STOP".equals(action)) {
            // Any new broadcast other than stop clears the flag, so an alarm after a stop can
            // speak again.
            stopRequested.set(false);
        }

        // Vibration is stopped first on every broadcast, so a new alarm or a button press never
        // stacks on an old pattern.
        cancelVibration(appCtx);

        // ================= EXTRAS =================
        final String rawTitle = intent.getStringExtra("TITLE");
        // A missing or blank title falls back to "Recordatorio".
        String title = (rawTitle == null || rawTitle.trim().isEmpty())
                ? "Recordatorio"
                : rawTitle.trim();

        final String timeStr = intent.getStringExtra("TIME_STR");
        final boolean isFollowUp = intent.getBooleanExtra("IS_FOLLOW_UP", false);
        final String daysJson = intent.getStringExtra("DAYS_JSON");
        final String rawType = intent.getStringExtra("TYPE");
        // A missing type defaults to Medication, which also decides the tag, the follow-up cancel
        // key and the notification style.
        final String type = (rawType == null || rawType.trim().isEmpty())
                ? "Medication"
                : rawType.trim();

        // Built only from time and the follow-up flag, e.g. the hash of "08:00_NORM", so all
        // normal alarms at one time share a notification and follow-ups get a second one; the
        // buttons carry the same TIME_STR and IS_FOLLOW_UP, so the id recomputed here matches.
        final int notificationId =
                ((timeStr != null ? timeStr : "") + (isFollowUp ? "_FU" : "_NORM")).hashCode();

        final NotificationManager manager =
                (NotificationManager) appCtx.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist from API 26; the channel is registered here, before any
        // branch, so it is present before anything is posted.
        if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel alarmChannel = NotificationChannels.createAlarmChannel();
            NotificationChannelHelper.configureChannel(alarmChannel);

            // Alarm usage routes the default alarm tone through the alarm stream rather than the
            // notification stream.
            AudioAttributes alarmAudio =
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build();

            alarmChannel.setSound(
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM),
                    alarmAudio
            );

            NotificationChannels.enableChannelVibration(alarmChannel);
            NotificationChannels.setLockscreenPublic(alarmChannel);
            NotificationChannels.enableBypassDnd(alarmChannel);

            manager.createNotificationChannel(alarmChannel);
        }

        // =============================================================
        //                   ACTION_STOP
        // =============================================================
        if ("ACTION_STOP".equals(action)) {
            Log.d(TAG, "🛑 STOP recibido: " + type + " " + timeStr);

            // Set before anything else in this branch so speech already on its way sees it and
            // returns.
            stopRequested.set(true);

            // Without this the batched notification would still appear up to 450 ms after the user
            // stopped it.
            if (pendingNotificationRunnable != null) {
                mainHandler.removeCallbacks(pendingNotificationRunnable);
                pendingNotificationRunnable = null;
            }

            stopAlarmSpeech();

            try {
                MainActivity.stopAlarmSoundStatic();
            } catch (Exception e) {
                Log.w(TAG, "Error deteniendo sonido", e);
            }

            cancelVibration(appCtx);

            if (manager != null) {
                // Cancels only the notification whose button was pressed, normal or follow-up,
                // since the id depends on IS_FOLLOW_UP.
                manager.cancel(notificationId);
            }

            try {
                // Cancels both the follow-up PendingIntent keyed here and, through AlarmScheduler,
                // its own record; each step is wrapped so one failure does not skip the rest.
                cancelFollowUp(appCtx, timeStr, type);
            } catch (Exception e) {
                Log.e(TAG, "Error en cancelFollowUp()", e);
            }

            try {
                AlarmScheduler.cancelFollowUps(
                        appCtx.getApplicationContext(),
                        type,
                        timeStr
                );
            } catch (Exception e) {
                Log.w(TAG, "Error cancelando follow-ups para " + type + " " + timeStr, e);
            }

            // The stored active alarm is removed so later reads no longer see an alarm in
            // progress.
            clearActiveAlarmPrefs(appCtx);
            notifyActivityStop();
            releaseWakeLock();

            Log.d(TAG, "✅ Alarma detenida completamente");
            return;
        }

        // =============================================================
        //                ACTION_SNOOZE (5 min)
        // =============================================================
        if ("ACTION_SNOOZE".equals(action)) {
            Log.d(TAG, "⏸️ SNOOZE recibido: " + type + " " + timeStr);

            // Same teardown as stop, except stopRequested stays false and the follow-ups are left
            // scheduled.
            if (pendingNotificationRunnable != null) {
                mainHandler.removeCallbacks(pendingNotificationRunnable);
                pendingNotificationRunnable = null;
            }

            stopAlarmSpeech();

            try {
                MainActivity.stopAlarmSoundStatic();
            } catch (Exception e) {
                Log.w(TAG, "Error deteniendo sonido en snooze", e);
            }

            cancelVibration(appCtx);

            if (manager != null) {
                manager.cancel(notificationId);
            }

            notifyActivityStop();

            clearActiveAlarmPrefs(appCtx);

            // 5 × 60 × 1000 = 300000 ms from now.
            long snoozeTime = System.currentTimeMillis() + 5 * 60 * 1000L;
            try {
                // The title passed on still carries its type prefixes, so the snoozed alarm keeps
                // them.
                AlarmScheduler.scheduleAlarm(
                        appCtx,
                        timeStr,
                        title,
                        type,
                        snoozeTime,
                        false,
                        daysJson,
                        true
                );
            } catch (Exception e) {
                Log.e(TAG, "❌ Error programando snooze", e);
            }

            releaseWakeLock();
            return;
        }

        // =====================================================
        // 🔒 GoAsync
        // =====================================================
        final BroadcastReceiver.PendingResult localResult = goAsync();

        // Only one result stays open: a second alarm arriving within the 450 ms window finishes
        // the first result here, and the new result goes to the replacement runnable.
        synchronized (NotificationReceiver.class) {
            if (pendingResult != null) {
                try { pendingResult.finish(); } catch (Exception ignored) {}
            }
            pendingResult = localResult;
        }

        // =====================================================
        // 📆 Validación de días
        // =====================================================
        if (daysJson != null
                && !daysJson.trim().isEmpty()
                && !"null".equalsIgnoreCase(daysJson.trim())
                && !"[]".equals(daysJson.trim())) {
            // A JSON parse failure is caught below and the alarm goes ahead, so only a readable
            // list can suppress it.
            try {
                JSONArray daysArray = new JSONArray(daysJson);
                java.util.Calendar cal =
                        java.util.Calendar.getInstance();
                // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday); minus one gives 0 to 6 with Sunday
                // as 0, so on a Wednesday 4 − 1 = 3 and the list [1,3,5] passes.
                int todayJs =
                        cal.get(java.util.Calendar.DAY_OF_WEEK) - 1;

                boolean scheduledToday = false;

                for (int i = 0; i < daysArray.length(); i++) {
                    // Entries that cannot be read as a number yield -1, which never equals a day
                    // in 0 to 6.
                    if (daysArray.optInt(i, -1) == todayJs) {
                        scheduledToday = true;
                        break;
                    }
                }

                // Nothing else will finish the async result on this path, so it is finished before
                // returning.
                if (!scheduledToday) {
                    Log.d(TAG, "⏭️ Alarma ignorada: no corresponde al día actual: " + timeStr);
                    finishResult(localResult);
                    return;
                }

            } catch (Exception ignored) {}
        }

        // =====================================================
        // 🔊 Alarma principal
        // =====================================================
        acquireWakeLock(appCtx);

        try {
            // apply writes asynchronously; the pair is removed again by clearActiveAlarmPrefs on
            // stop or snooze.
            appCtx.getSharedPreferences("bipolarcare_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putString("active_alarm_type", type)
                    .putString("active_alarm_time", timeStr)
                    .apply();
        } catch (Exception ignored) {}

        cancelVibration(appCtx);

        // Normal alarms leave the async result to the delayed runnable, so it is not finished
        // here; follow-ups are handled at once and finish it below.
        if (!isFollowUp) {
            queueAlarm(
                    appCtx,
                    title,
                    timeStr,
                    type,
                    daysJson,
                    manager,
                    intent,
                    notificationId,
                    localResult
            );
        } else {
            // 🔥 FOLLOW-UP
            try {
                // Returning inside the try still runs the finally block, so the result is finished
                // even when a stop arrived first.
                if (stopRequested.get()) return;

                String tag = getTypeTag(type);

                // Only the start of the whole title is checked, so in a multi-line title later
                // lines are left as they are.
                if (!hasTypeTag(title)) {
                    title = tag + title;
                }


                showAlarmNotification(
                        appCtx,
                        title,
                        notificationId,
                        true,
                        timeStr,
                        manager,
                        intent,
                        type
                );

                sendAlarmToActivity(title, type, true, timeStr);

                playAlarmVoiceOrSound(appCtx, notificationId, title, timeStr, true);

            } catch (Exception e) {
                // If building or showing the follow-up fails, the plain alarm sound still plays so
                // the alarm is not silent.
                Log.e(TAG, "🔴 Error procesando follow-up", e);
                try {
                    MainActivity.playAlarmSoundStatic(appCtx);
                } catch (Exception ignored) {}
            } finally {
                finishResult(localResult);
            }
        }
    }

    /**
     * Espera 450 ms para agrupar varias alarmas y las encola.
     */
    public final void queueAlarm(
            Context context,
            String title,
            String timeStr,
            String type,
            String daysJson,
            NotificationManager manager,
            Intent intent,
            int notificationId,
            PendingResult localResult
    ) {
        // The lock covers only the buffer and batch keys; removing and posting the runnable below
        // happen outside it.
        synchronized (pendingMessages) {

            long now = System.currentTimeMillis();

            // A new batch starts when the time differs or when more than 2 × 60 × 1000 = 120000 ms
            // have passed since the batch began; e.g. 08:00 then 08:00 thirty seconds later share
            // a batch, while 08:05 resets it. A null time never counts as a change.
            boolean timeChanged = timeStr != null && !timeStr.equals(lastAlarmTime);
            boolean expired = (now - lastAlarmMillis) > (2 * 60 * 1000L);

            if (timeChanged || expired) {
                pendingMessages.setLength(0);
                lastAlarmTime = timeStr != null ? timeStr : "";
                // The type is reset to this alarm's before the priority update, so a new batch
                // does not inherit a higher type from the old one.
                lastAlarmType = type;
                lastAlarmMillis = now;
            }

            updateLastAlarmType(type);

            // 🔥 PREFIJO CRÍTICO
            String tag = getTypeTag(type);

            // ✅ LIMPIEZA + AGREGADO INTELIGENTE
            String[] lines = title.split("\\r?\\n");

            // Splitting on \n or \r\n turns a multi-line title into one buffer entry per line.
            for (String line : lines) {

                if (line == null) continue;

                line = line.trim();

                if (line.isEmpty()) continue;

                // Si viene sin prefijo, lo colocamos
                if (!hasTypeTag(line)) {
                    // Untagged lines get this alarm's tag, so the notification can count types and
                    // strip the tags later.
                    line = tag + line;
                }

                // evitar duplicados
                if (("\n" + pendingMessages + "\n").indexOf("\n" + line + "\n") == -1) {

                    // The separator goes in only between entries, so the buffer never starts or
                    // ends with a newline.
                    if (pendingMessages.length() > 0) {
                        pendingMessages.append("\n");
                    }

                    pendingMessages.append(line);
                }
            }
        }

        // cancelar el anterior
        if (pendingNotificationRunnable != null) {
            // Only the latest alarm in a burst keeps a pending runnable; each new one restarts the
            // 450 ms wait.
            mainHandler.removeCallbacks(pendingNotificationRunnable);
            pendingNotificationRunnable = null;
        }

        // The runnable gets its own copy of the intent, used after onReceive has returned.
        Intent intentCopy = new Intent(intent);

        // It receives this alarm's title rather than the buffer; the batched lines stay reachable
        // through the static field.
        pendingNotificationRunnable = new DelayedNotificationRunnable(
                this,
                title,
                type,
                context, notificationId, timeStr, manager, intentCopy, daysJson, localResult
        );

        mainHandler.postDelayed(
                pendingNotificationRunnable,
                450
        );
    }

    /**
     * Activa la voz o hace fallback a sonido.
     */
    public static void playAlarmVoiceOrSound(
            Context context,
            int notificationId,
            String title,
            String timeStr,
            boolean isFollowUp
    ) {
        // The stop flag is checked before reading settings, after building the text and before any
        // fallback sound, so a stop arriving mid-way cuts in at the next check.
        if (stopRequested.get()) return;

        try {
            SharedPreferences prefs =
                    context.getSharedPreferences("bipolarcare_prefs", Context.MODE_PRIVATE);

            // Voice is on unless turned off, and the language defaults to "es".
            boolean voiceEnabled =
                    prefs.getBoolean("voice_alarm_enabled", true);

            if (voiceEnabled) {
                String langCode = prefs.getString("selected_lang", "es");

                String finalSpeech =
                        MainActivity.buildFinalSpeech(
                                title,
                                timeStr,
                                isFollowUp,
                                langCode
                        );

                if (stopRequested.get()) return;

                MainActivity.speakAlarmStatic(
                        context,
                        notificationId,
                        finalSpeech,
                        langCode
                );

            } else {
                if (!stopRequested.get()) {
                    MainActivity.playAlarmSoundStatic(context);
                }
            }

        } catch (Exception e) {
            // Any failure in the voice path falls back to the alarm sound, unless a stop has been
            // requested.
            Log.e(TAG, "🔴 Error en voz, usando sonido", e);
            try {
                if (!stopRequested.get()) {
                    MainActivity.playAlarmSoundStatic(context);
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Does nothing when the activity or its web view is absent; the notification still stands in
     * that case.
     */
    public static void sendAlarmToActivity(String title, String type, boolean isFollowUp, String timeStr) {
        try {
            MainActivity activity = MainActivity.getInstance();
            if (activity != null && activity.webView != null) {
                activity.runOnUiThread(
                        new MainActivityAlarmRunnable(activity, title, type, isFollowUp, timeStr)
                );
            }
        } catch (Exception e) {
            Log.e("NotificationReceiver", "Error enviando alarma a MainActivity", e);
        }
    }

    /**
     * Posted to the web view's own queue, so it runs on the UI thread after work already queued
     * there.
     */
    public static void notifyActivityStop() {
        try {
            MainActivity activity = MainActivity.getInstance();
            if (activity != null && activity.webView != null) {
                activity.webView.post(new MainActivityStopRunnable(activity, 9));
            }
        } catch (Exception e) {
            Log.e("NotificationReceiver", "Error notificando stop a MainActivity", e);
        }
    }

    public static void stopAlarmSpeech() {
        try {
            MainActivity.stopAlarmSpeechStatic();
        } catch (Exception e) {
            Log.e(TAG, "Error deteniendo TTS loop", e);
        }
    }

    /**
     * Failures are ignored because this runs on every broadcast and must not stop alarm handling.
     */
    public static void cancelVibration(Context context) {
        try {
            Vibrator vibrator =
                    (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.cancel();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Removes exactly the two keys onReceive writes for a live alarm.
     */
    public static void clearActiveAlarmPrefs(Context context) {
        try {
            SharedPreferences prefs =
                    context.getSharedPreferences("bipolarcare_prefs", Context.MODE_PRIVATE);
            prefs.edit()
                    .remove("active_alarm_type")
                    .remove("active_alarm_time")
                    .apply();
        } catch (Exception ignored) {}
    }

    /**
     * Construye la notificación full-screen y en heads-up.
     */
    public static void showAlarmNotification(
            Context ctx,
            String title,
            int id,
            boolean isFollowUp,
            String timeStr,
            NotificationManager manager,
            Intent sourceIntent,
            String type
    ) {

        // Without a manager nothing can be posted, and the direct activity launch below is skipped
        // as well.
        if (manager == null) return;

        // ===============================
        // Limpiar notificación previa
        // ===============================
        manager.cancel(id);

        // ===============================
        // Botón STOP
        // ===============================
        Intent stopIntent =
                new Intent(ctx, NotificationReceiver.class);

        // These extras let the receiver rebuild the same notification id and follow-up cancel key
        // when the button is pressed.
        stopIntent.setAction("ACTION_STOP");
        stopIntent.putExtra("TITLE", title);
        stopIntent.putExtra("TIME_STR", timeStr);
        stopIntent.putExtra("TYPE", type);
        stopIntent.putExtra("NOTIFICATION_ID", id);
        stopIntent.putExtra("IS_FOLLOW_UP", isFollowUp);

        // Request codes differ per button and per id so the two buttons never share a
        // PendingIntent; FLAG_UPDATE_CURRENT refreshes extras on one that already exists, and API
        // 31+ requires a mutability flag.
        PendingIntent stopPi =
                PendingIntent.getBroadcast(
                        ctx,
                        ("STOP_" + id).hashCode(),
                        stopIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                                | PendingIntent.FLAG_IMMUTABLE
                );

        // ===============================
        // Botón SNOOZE
        // ===============================
        Intent snoozeIntent =
                new Intent(ctx, NotificationReceiver.class);

        snoozeIntent.setAction("ACTION_SNOOZE");
        snoozeIntent.putExtra("TITLE", title);
        snoozeIntent.putExtra("TIME_STR", timeStr);
        snoozeIntent.putExtra("TYPE", type);
        snoozeIntent.putExtra("IS_FOLLOW_UP", isFollowUp);
        // Snooze carries the day list so the rescheduled alarm keeps its day filter.
        snoozeIntent.putExtra(
                "DAYS_JSON",
                sourceIntent.getStringExtra("DAYS_JSON")
        );

        PendingIntent snoozePi =
                PendingIntent.getBroadcast(
                        ctx,
                        ("SNOOZE_" + id).hashCode(),
                        snoozeIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                                | PendingIntent.FLAG_IMMUTABLE
                );

        // ===============================
        // MainActivity (full-screen)
        // ===============================
        Intent fullscreenIntent =
                new Intent(ctx, MainActivity.class);

        // NEW_TASK is needed to start an activity from a receiver context; SINGLE_TOP with
        // CLEAR_TOP reuses an existing instance.
        fullscreenIntent.setFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_NO_USER_ACTION
        );

        fullscreenIntent.putExtra("FROM_ALARM", true);
        fullscreenIntent.putExtra("ALARM_TITLE", title);
        fullscreenIntent.putExtra("ALARM_TYPE", type);
        fullscreenIntent.putExtra("IS_FOLLOW_UP", isFollowUp);
        fullscreenIntent.putExtra("TIME_STR", timeStr);

        String daysJson =
                sourceIntent.getStringExtra("DAYS_JSON");

        if (daysJson != null) {
            fullscreenIntent.putExtra("DAYS_JSON", daysJson);
        }

        try {
            PowerManager pm =
                    (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            KeyguardManager km =
                    (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);

            // The activity is started directly only when the screen is off or locked and overlay
            // permission is granted; otherwise only the notification's full-screen intent can open
            // it.
            boolean isInteractive =
                    pm != null && pm.isInteractive();

            boolean isLocked =
                    km != null && km.isKeyguardLocked();

            // canDrawOverlays needs API 23; any failure here is swallowed so the notification is
            // still posted.
            boolean hasOverlay =
                    Settings.canDrawOverlays(ctx);

            if (!isInteractive || isLocked) {
                if (hasOverlay)
                    ctx.startActivity(fullscreenIntent);
            }

        } catch (Exception ignored) {}

        PendingIntent fullscreenPi =
                PendingIntent.getActivity(
                        ctx,
                        ("FULLSCREEN_" + id).hashCode(),
                        fullscreenIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                                | PendingIntent.FLAG_IMMUTABLE
                );

        // ===============================
        // Título multi
        // ===============================
        int typeCount = 0;

        // Counts distinct tags anywhere in the title, e.g. "1_MED|A\n2_APT|B" gives 2 and so the
        // multi-type heading.
        if (title != null && title.contains("1_MED|")) typeCount++;
        if (title != null && title.contains("2_APT|")) typeCount++;
        if (title != null && title.contains("3_PHR|")) typeCount++;
        if (title != null && title.contains("4_TSK|")) typeCount++;

        boolean isMulti = typeCount > 1;

        String mainTitle;
        String emoji;
        // The medication color also covers the multi-type and unknown cases, which do not set one.
        int color = R.color.notif_medication;

        if (isMulti) {
            String action = isFollowUp
                    ? "Confirmación Múltiple"
                    : "Tratamiento Múltiple";
            mainTitle = action;
            emoji = "💊✅ ";

        } else if ("Medication".equalsIgnoreCase(type)) {
            mainTitle = isFollowUp
                    ? "Confirmación de Toma"
                    : "Es hora de tu Dosis";
            emoji = "💊 ";

        } else if ("Task".equalsIgnoreCase(type)) {
            mainTitle = isFollowUp
                    ? "Confirmación de Tarea"
                    : "Tarea Pendiente";
            emoji = "⏰ ";
            color = R.color.notif_task;

        } else if ("Appointment".equalsIgnoreCase(type)) {
            mainTitle = isFollowUp
                    ? "Confirmación de Cita"
                    : "Cita Médica";
            emoji = "👨‍⚕️ ";
            color = R.color.notif_appointment;

        } else if ("Pharmacy".equalsIgnoreCase(type)) {
            mainTitle = isFollowUp
                    ? "Confirmación de Retiro"
                    : "Retiro en Farmacia";
            emoji = "🏥 ";
            color = R.color.notif_pharmacy;

        } else {
            mainTitle = "Recordatorio";
            emoji = "🔔 ";
        }

        // 🔹 Limpiar texto guardado (QUITAR 1_MED|, 2_APT|, 3_PHR|, 4_TSK|)
        String cleanMsg = title;
        // The pattern removes any digit, underscore, three capitals and pipe anywhere, so
        // "1_MED|A\n1_MED|B" becomes "A\nB", shown in one line as "A, B".
        if (cleanMsg != null) {
            // Expresión regular para borrar cualquier número seguido de _XXX|
            cleanMsg = cleanMsg.replaceAll("\\d_[A-Z]{3}\\|", "");
            // Reemplazar el delimitador oculto por un espacio simple
            cleanMsg = cleanMsg.replace("|@|", " ").trim();
        }
        String displayMsg = cleanMsg != null
                ? cleanMsg.replace("\n", ", ")
                : "";

        // Longer text is cut to 197 characters plus "...", exactly 200 in all.
        if (displayMsg.length() > 200) {
            displayMsg = displayMsg.substring(0, 197) + "...";
        }

        // ===============================
        // Construcción
        // ===============================
        NotificationCompatBuilder builder =
                new NotificationCompatBuilder(
                        ctx.getApplicationContext(),
                        "alarm_channel_v11"
                );
        // A platform drawable is used as the small icon, so no app resource is needed for it.
        builder.notification.icon = android.R.drawable.ic_lock_idle_alarm;
        builder.setLargeIcon(MainActivity.getAppIconBitmap(ctx));
        // getColor needs API 23; the value is a resolved color, not the resource id.
        builder.color = ctx.getColor(color);
        builder.contentTitle = NotificationCompatBuilder.limitLength(emoji + mainTitle);
        builder.contentText = NotificationCompatBuilder.limitLength(displayMsg);
        builder.subText = NotificationCompatBuilder.limitLength(
                timeStr != null
                        ? timeStr
                        : ""
        );
        // Maximum priority and the alarm category are what older platforms use to show it
        // heads-up.
        builder.priority = Notification.PRIORITY_MAX;
        builder.category = Notification.CATEGORY_ALARM;
        builder.visibility = Notification.VISIBILITY_PUBLIC;
        builder.contentIntent = fullscreenPi;
        // The same PendingIntent serves a tap and the full-screen launch, so both open the
        // activity with identical extras.
        builder.fullScreenIntent = fullscreenPi;
        builder.setFlag(Notification.FLAG_HIGH_PRIORITY, true);
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
        builder.setFlag(Notification.FLAG_AUTO_CANCEL, false);

        // Stop is added before snooze, which sets their order on the notification.
        ArrayList actions = builder.actions;
        actions.add(new NotificationAction(
                android.R.drawable.ic_menu_close_clear_cancel,
                "PARAR",
                stopPi
        ));
        actions.add(new NotificationAction(
                android.R.drawable.ic_menu_recent_history,
                "POSPONER",
                snoozePi
        ));

        ExpandedTextStyle style = new ExpandedTextStyle(16, false);
        // The expanded text keeps the original line breaks, unlike the one-line content text.
        style.bigText = NotificationCompatBuilder.limitLength(
                title != null
                        ? cleanMsg
                        : ""
        );
        builder.setStyle(style);

        Notification notif = builder.build();

        // Set after build so the result stays ongoing and not clearable whatever the builder
        // produced; only cancel calls such as those in stop and snooze remove it.
        notif.flags |=
                Notification.FLAG_ONGOING_EVENT
                        | Notification.FLAG_NO_CLEAR;

        // Reusing the id replaces any notification still showing for the same time and follow-up
        // state.
        manager.notify(id, notif);
    }
}
