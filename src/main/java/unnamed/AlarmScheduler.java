/*
 * Schedules wake-up alarms that broadcast to NotificationReceiver and keeps a JSON list of the
 * alarms still to come in the AlarmsPrefs preferences. scheduleAlarm derives a request code,
 * builds the PendingIntent, sets the alarm, and then rewrites the list through recordWithout.
 * Because recordWithout drops the entry with the new code and all past entries first, the list
 * holds at most one entry per code. cancelFollowUps relies on followUpCode, so its code matches
 * the one scheduleAlarm gave the follow-up.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.galreto.bipolarecarepluss.NotificationReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exact alarms to NotificationReceiver, recorded in AlarmsPrefs/scheduled_alarms for the upcoming
 * notifications.
 */
public final class AlarmScheduler {

    /**
     * The request code decides identity: the same type, time, title and snooze flag give the same
     * code. That reuses the same PendingIntent, so the new alarm replaces the earlier one instead
     * of adding a second.
     */
    public static void scheduleAlarm(Context context, String timeStr, String title, String type, long triggerAtMillis,
                                     boolean isFollowUp, String daysJson, boolean isSnooze) {
        String t = type != null ? type.trim() : "Medication";
        // Example: type " Medication ", time "08:00" and title "Pill" hash
        // "Medication_08:00_Pill". A snooze adds "_SNOOZE" and gets its own code, so it does not
        // overwrite the regular alarm.
        String time = timeStr != null ? timeStr.trim() : "";
        // A follow-up has no action and the request code cancelFollowUp looks up.
        int code = isFollowUp ? followUpCode(type, timeStr)
                : (t + "_" + time + "_" + title + (isSnooze ? "_SNOOZE" : "")).hashCode();

        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("TIME_STR", timeStr);
        intent.putExtra("TYPE", type);
        intent.putExtra("IS_FOLLOW_UP", isFollowUp);
        intent.putExtra("DAYS_JSON", daysJson);
        // FLAG_UPDATE_CURRENT makes a reused code carry the new extras. Newer Android versions
        // require a mutability flag, hence FLAG_IMMUTABLE.
        PendingIntent pi = PendingIntent.getBroadcast(context, code, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Before Android S exact alarms need no permission check. From S on, without that
        // permission it sets an inexact alarm the system may delay, because an exact call would
        // throw a SecurityException.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am.canScheduleExactAlarms()) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi);
        } else {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi);
        }

        // The alarm is already set before this step, so a JSON error here is only logged and the
        // alarm still fires without a list entry.
        try {
            JSONObject entry = new JSONObject();
            entry.put("type", t);
            entry.put("triggerTime", triggerAtMillis);
            entry.put("title", title);
            entry.put("code", code);
            // Dropping the entry with the same code first keeps a rescheduled alarm from being
            // listed twice.
            JSONArray alarms = recordWithout(context, code);
            alarms.put(entry);
            prefs(context).edit().putString("scheduled_alarms", alarms.toString()).apply();
        } catch (JSONException e) {
            Log.e("AlarmScheduler", "Error recording alarm", e);
        }
    }

    /**
     * Cancels the follow-up alarm for this type and time and removes the list entry whose code
     * followUpCode gives for the same pair.
     */
    public static void cancelFollowUps(Context context, String type, String timeStr) {
        NotificationReceiver.cancelFollowUp(context, timeStr, type);
        JSONArray alarms = recordWithout(context, followUpCode(type, timeStr));
        prefs(context).edit().putString("scheduled_alarms", alarms.toString()).apply();
    }

    /**
     * The follow-up's request code, from the type and time trimmed as cancelFollowUp does.
     */
    public static int followUpCode(String type, String timeStr) {
        String t = type != null ? type.trim() : "Medication";
        String time = timeStr != null ? timeStr.trim() : "";
        // Example: a null type and time "08:00" hash "Medication_08:00_FOLLOWUP". The title plays
        // no part, so there is one follow-up per type and time.
        return (t + "_" + time + "_FOLLOWUP").hashCode();
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("AlarmsPrefs", Context.MODE_PRIVATE);
    }

    /**
     * The recorded alarms still to come, less the one with the given request code.
     */
    public static JSONArray recordWithout(Context context, int code) {
        JSONArray kept = new JSONArray();
        // An entry is kept only if its code differs and its trigger time is still ahead. An entry
        // without triggerTime reads as 0 and is dropped.
        long now = System.currentTimeMillis();
        try {
            // A missing preference reads as an empty array, giving an empty result.
            JSONArray alarms = new JSONArray(prefs(context).getString("scheduled_alarms", "[]"));
            for (int i = 0; i < alarms.length(); i++) {
                JSONObject alarm = alarms.getJSONObject(i);
                if (alarm.optInt("code") != code && alarm.optLong("triggerTime") > now) {
                    kept.put(alarm);
                }
            }
        } catch (JSONException e) {
            // On a stored list that fails to parse partway, only the entries read before the error
            // are returned, and the caller's write then stores that shorter list.
            Log.e("AlarmScheduler", "Error reading alarms", e);
        }
        return kept;
    }
}
