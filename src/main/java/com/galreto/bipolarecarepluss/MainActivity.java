/*
 * Runs the native side of a WebView-based reminder app: alarm sound, vibration and spoken
 * reminders, ongoing "upcoming" notifications built from alarms stored in SharedPreferences, PDF
 * and JSON exports to Downloads, billing, and a local trial and premium flag. Static entry points
 * reach the live activity through instanceRef. When no activity exists they fall back to a
 * Ringtone, the static vibrator and the "pending_speech" preference, which onResume and onInit
 * replay later. Speech requests go into pendingSpeechByNotifId and a single speechThread.
 * stopAlarmSpeech sets alarmStopping and empties both speech maps. onCreate must run first,
 * because it sets instanceRef and builds billing, the notification channels, the TTS engine and
 * the WebView bridge.
 */
package com.galreto.bipolarecarepluss;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.billingclient.api.Purchase;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AcknowledgeRequest;
import unnamed.AlternativeBillingConnection;
import unnamed.AppCompatContextListener;
import unnamed.AppCompatStateProvider;
import unnamed.AppStateHelper;
import unnamed.AssetRouter;
import unnamed.BackPressCallback;
import unnamed.BaseActivity;
import unnamed.BillingConnection;
import unnamed.BillingConnectionListener;
import unnamed.BillingOutcome;
import unnamed.BillingSetup;
import unnamed.CoordinatesRunnable;
import unnamed.DownloadReadyRunnable;
import unnamed.FlowRequest;
import unnamed.ListSnapshots;
import unnamed.LockScreenHelper;
import unnamed.MainActivityStopRunnable;
import unnamed.MainWebChromeClient;
import unnamed.MainWebViewClient;
import unnamed.NotificationBigTextStyle;
import unnamed.NotificationChannels;
import unnamed.NotificationCompatBuilder;
import unnamed.PathHandlerEntry;
import unnamed.PathRoute;
import unnamed.PendingPurchasesConfig;
import unnamed.PeriodicWork;
import unnamed.PeriodicWorkBuilder;
import unnamed.PermissionRequests;
import unnamed.ProductFlowParams;
import unnamed.ProductInfo;
import unnamed.ProductParamsValidator;
import unnamed.PurchaseCallbacks;
import unnamed.ResultContract;
import unnamed.ResultLauncher;
import unnamed.ScriptRunnable;
import unnamed.ShapeHolder;
import unnamed.SharedHandler;
import unnamed.SpeechProgressListener;
import unnamed.SpeechRunnable;
import unnamed.SubscriptionOffer;
import unnamed.SubscriptionUpdate;
import unnamed.WebAppInterface;
import unnamed.WorkScheduler;

/**
 * The activity is also its own TextToSpeech init listener. The engine built in onCreate reports
 * back through onInit, and only then does ttsReady become true.
 */
public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {

    /**
     * Stays null until onCreate finds it in the layout. Until then handleAlarmIntentDirect queues
     * scripts in pendingScripts and handleDeepLink keeps the URL in pendingDeepLink.
     */
    public WebView webView;
    /**
     * A single-thread executor handed to the JavaScript bridge in onCreate, so bridge work runs
     * one task at a time off the UI thread. onDestroy shuts it down.
     */
    public ExecutorService bridgeExecutor;

    public AppStateHelper appStateHelper;

    /**
     * Assigned in onCreate before the connection starts. iniciarPago and onPurchasesUpdated use it
     * without a null check, so both rely on onCreate having run.
     */
    public BillingConnection billingFlowManager;
    public ValueCallback<Uri[]> fileChooserCallback;

    /**
     * Created in onCreate, and stopped, shut down and nulled in onDestroy. Every speaking path
     * checks it for null together with ttsReady.
     */
    public TextToSpeech textToSpeech;
    /**
     * Only onInit sets this to true, after a successful init. hablar defers its text, onResume
     * skips the pending replay and cambiarIdiomaVoz returns early while it is false.
     */
    public boolean ttsReady = false;
    public boolean pendingAuthFlag = false;
    /**
     * stopAlarmSpeech sets it to true, and hablar and startSpeechThread reset it to false. While
     * it is true, playAlarmSoundStatic returns at once, so a late alarm trigger cannot restart the
     * sound right after a stop.
     */
    public boolean alarmStopping = false;
    /**
     * At most one speech worker at a time. startSpeechThread refuses to start a second one while
     * it is alive, and hablar and stopAlarmSpeech interrupt it and drop the reference.
     */
    public Thread speechThread = null;

    /**
     * Created lazily by playAlarmSound and reused while it exists. stopAlarmSound releases it and
     * sets it back to null, so the next alarm builds a new player.
     */
    public MediaPlayer alarmPlayer;
    /**
     * -1 means no volume is saved. playAlarmSound records the STREAM_ALARM level the first time it
     * runs. stopAlarmSpeech writes that level back and resets this to -1.
     */
    public int userAlarmVolume = -1;

    /**
     * Maps a notification id to cleaned text waiting to be spoken. speakAlarmStatic and
     * startMultiAlarmSpeech fill it, stopAlarmSpeech clears it, and onInit starts the speech
     * thread if entries are waiting. A repeated id overwrites the earlier text. The concurrent map
     * lets static callers and worker threads touch it together.
     */
    public final ConcurrentHashMap<Integer, String> pendingSpeechByNotifId = new ConcurrentHashMap<>();
    /**
     * stopAlarmSpeech clears this together with pendingSpeechByNotifId.
     */
    public final ConcurrentHashMap<Integer, String> stoppedSpeechByNotifId = new ConcurrentHashMap<>();

    /**
     * A weak reference, so static callers (alarm receivers, workers) can reach the live activity
     * without keeping it alive. onCreate sets it and onDestroy nulls it.
     */
    public static WeakReference<MainActivity> instanceRef;

    /**
     * Static, so stopAlarmSoundStatic can cancel a vibration started while no activity existed.
     * onCreate, playAlarmSound and the ringtone fallback of playAlarmSoundStatic all assign it.
     */
    public static Vibrator alarmVibrator;

    /**
     * Time of the last accepted updateUpcomingAlarmStatic run. Calls within 6000 ms of it return
     * without doing anything.
     */
    public static long lastAlarmUpdateTime = 0;

    /**
     * Used only by the no-activity branch of playAlarmSoundStatic. It is stopped there before
     * being replaced, and in stopAlarmSoundStatic.
     */
    public static Ringtone alarmRingtone;

    /**
     * Registered as a field initializer, so the launcher exists before onCreate. onCreate hands it
     * to the JavaScript bridge.
     */
    public final ResultLauncher filePickerLauncher =
            registerForActivityResult(new ResultContract(1),
                    new SharedHandler());

    public Uri pendingDownloadUri = null;
    public final ResultLauncher purchaseResultLauncher =
            registerForActivityResult(new ResultContract(1),
                    new PurchaseCallbacks(this));

    /**
     * Keeps an access-token URL that arrived through handleDeepLink while webView was still null.
     */
    public String pendingDeepLink = null;

    /**
     * JavaScript calls built by handleAlarmIntentDirect while webView was null. An alarm launch
     * from onCreate always lands here, because the alarm is handled before the WebView is looked
     * up.
     */
    public final ArrayList<String> pendingScripts = new ArrayList<>();

    /**
     * The product list that iniciarPago searches by productId. While it is empty, every purchase
     * attempt logs "not found" and returns.
     */
    public ArrayList<ProductInfo> productDetailsList = new ArrayList<>();

    /**
     * Both hooks are registered in the constructor so they are in place before onCreate restores
     * saved state. The saved-state provider uses the key "androidx:appcompat".
     */
    public MainActivity() {
        getSavedStateRegistry().registerSavedStateProvider("androidx:appcompat",
                new AppCompatStateProvider(this));
        addOnContextAvailableListener(new AppCompatContextListener(this));
    }

    /**
     * Returns null if onCreate never ran, after onDestroy cleared the reference, or after the
     * activity was garbage-collected.
     */
    public static MainActivity getInstance() {
        return instanceRef != null ? instanceRef.get() : null;
    }

    /**
     * Stops every alarm output that might be running: the fallback Ringtone, the static vibrator
     * (nulled so the next call skips it), and, if an activity is alive, the system vibrator plus
     * the activity's own MediaPlayer through stopAlarmSound. Exceptions are logged and not
     * rethrown.
     */
    public static void stopAlarmSoundStatic() {
        try {
            if (alarmRingtone != null && alarmRingtone.isPlaying()) {
                alarmRingtone.stop();
            }
            if (alarmVibrator != null) {
                alarmVibrator.cancel();
                alarmVibrator = null;
            }
            MainActivity instance = getInstance();
            if (instance != null) {
                android.os.Vibrator vibrator = (android.os.Vibrator) instance.getSystemService(
                        Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.cancel();
                }
                instance.stopAlarmSound();
            }
        } catch (Exception e) {
            android.util.Log.e("ALARM_STOP", "Error stopping static ringtone", e);
        }
    }

    /**
     * Rebuilds the ongoing "next reminder" notifications. It reads the "scheduled_alarms" array,
     * finds the earliest future alarm for each of five types and joins the titles of all alarms
     * sharing that exact time. It then posts or cancels one notification per type with fixed ids
     * from 995 to 999.
     */
    public static void updateUpcomingAlarmStatic(Context context) {
        long now = System.currentTimeMillis();
        // Throttle example: after a run at 10000 ms, a call at 14000 returns (difference 4000 <
        // 6000), and a call at 16000 runs. The timestamp is stored before the work starts, so even
        // a run that fails blocks the next 6 seconds.
        if (now - lastAlarmUpdateTime < 6000) {
            return;
        }
        lastAlarmUpdateTime = now;

        String listaJson;
        SharedPreferences prefs = context.getSharedPreferences("AlarmsPrefs", Context.MODE_PRIVATE);
        // With no saved alarms, the default "[]" gives an empty array. No type gets an entry, and
        // all five notifications are cancelled below.
        String alarmsJson = prefs.getString("scheduled_alarms", "[]");

        try {
            JSONArray array = new JSONArray(alarmsJson);
            long currentTime = System.currentTimeMillis();
            JSONObject result = new JSONObject();

            // Only these five type names produce notifications. Matching ignores case, and an
            // alarm without "type" counts as Medication.
            String[] targetTypes = {"Medication", "Task", "Appointment", "Pharmacy", "ClinicalCheck"};

            for (String type : targetTypes) {
                StringBuilder textBuilder = new StringBuilder();
                // nearestTime is a running minimum per type. textBuilder and countInBatch hold
                // only the titles at that minimum and restart whenever a strictly earlier time
                // turns up.
                long nearestTime = Long.MAX_VALUE;
                int countInBatch = 0;

                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj == null) {
                        continue;
                    }

                    String objType = obj.optString("type", "Medication");
                    if (!objType.equalsIgnoreCase(type)) {
                        continue;
                    }

                    // A missing triggerTime defaults to 0. That is never after the current time,
                    // so the alarm is skipped.
                    long triggerTime = obj.optLong("triggerTime", 0);
                    // Skips alarms that are already due and alarms later than the current best.
                    // Equal times fall through and are joined. Example: "A" at 9:00, "B" at 8:00,
                    // "C" at 8:00 give "A", then a reset to "B", then "B, C".
                    if (triggerTime <= currentTime || triggerTime > nearestTime) {
                        continue;
                    }

                    if (triggerTime < nearestTime) {
                        nearestTime = triggerTime;
                        textBuilder.setLength(0);
                        countInBatch = 0;
                    }

                    if (countInBatch > 0) {
                        textBuilder.append(", ");
                    }

                    String name = obj.optString("title", "");
                    textBuilder.append(name);

                    countInBatch++;
                }
                // Only types with at least one future alarm get an entry. The others stay absent
                // from result and are cancelled later.
                if (nearestTime != Long.MAX_VALUE) {
                    // Formats the chosen time as 24-hour "HH:mm" in the device's default time zone
                    // and locale.
                    String timeStr =
                            new java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault()).format(
                                    new java.util.Date(nearestTime));

                    String rawTextBuilded = textBuilder.toString();

                    // Removes every digit-underscore-three-capitals-pipe prefix anywhere in the
                    // joined text, such as "1_MED|", because each joined title may carry one. It
                    // then turns the "|@|" separators into spaces.
                    rawTextBuilded = rawTextBuilded.replaceAll("\\d_[A-Z]{3}\\|", "");

                    rawTextBuilded = rawTextBuilded.replace("|@|", " ");
                    // Caps the text at 200 characters: the first 197 characters plus "...".
                    if (rawTextBuilded.length() > 200) {
                        rawTextBuilded = rawTextBuilded.substring(0, 197) + "...";
                    }
                    JSONObject item = new JSONObject();
                    // Medication text leaves out the time. Other types append " (HH:mm)", for
                    // example "Dentist (14:30)". Every item also keeps the bare time under "time".
                    if ("Medication".equalsIgnoreCase(type)) {
                        item.put("text", rawTextBuilded);
                    } else {
                        item.put("text", rawTextBuilded + " (" + timeStr + ")");
                    }
                    item.put("time", timeStr);
                    result.put(type, item);
                }
            }
            listaJson = result.toString();
        } catch (Exception e) {
            // Any failure in reading or building the JSON yields "{}", which makes the block below
            // cancel all five notifications.
            Log.e("AlarmScheduler", "❌ Error en getNextAlarmsJson", e);
            listaJson = "{}";
        }

        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            JSONObject nextAlarms = new JSONObject(listaJson);
            SharedPreferences prefsLang = context.getSharedPreferences(
                    "bipolarcare_prefs", MODE_PRIVATE);
            // The language comes from "selected_lang" in the shared "bipolarcare_prefs" file,
            // which cambiarIdiomaVoz also writes. It defaults to "es".
            String currentLang = prefsLang.getString("selected_lang", "es");

            // Fixed ids per type, so each type has at most one upcoming notification. notify
            // replaces it and cancel removes it.
            final int ID_MED = 999;
            final int ID_TASK = 997;
            final int ID_APT = 998;
            final int ID_PHR = 996;

            final int ID_CLINIC = 995;

            for (int i = 990; i <= ID_MED; i++) {
            }

            // Each type is either refreshed or cancelled, so a notification for a type with no
            // future alarm disappears on the next run. One try block covers all five, so an
            // exception in an earlier type leaves the later types unchanged.
            if (nextAlarms.has("Medication")) {
                showUpcomingNotification(context, manager,
                        nextAlarms.getJSONObject("Medication"), "Medication", ID_MED, currentLang);
            } else {
                manager.cancel(ID_MED);
            }

            if (nextAlarms.has("Appointment")) {
                showUpcomingNotification(context, manager,
                        nextAlarms.getJSONObject("Appointment"), "Appointment", ID_APT,
                        currentLang);
            } else {
                manager.cancel(ID_APT);
            }

            if (nextAlarms.has("Task")) {
                showUpcomingNotification(context, manager, nextAlarms.getJSONObject("Task"), "Task",
                        ID_TASK, currentLang);
            } else {
                manager.cancel(ID_TASK);
            }

            if (nextAlarms.has("Pharmacy")) {
                showUpcomingNotification(context, manager, nextAlarms.getJSONObject("Pharmacy"),
                        "Pharmacy", ID_PHR, currentLang);
            } else {
                manager.cancel(ID_PHR);
            }

            if (nextAlarms.has("ClinicalCheck")) {
                showUpcomingNotification(context, manager,
                        nextAlarms.getJSONObject("ClinicalCheck"), "ClinicalCheck", ID_CLINIC,
                        currentLang);
            } else {
                manager.cancel(ID_CLINIC);
            }
        } catch (Exception e) {
            Log.e("UpcomingNotif", "Error updating notifications", e);
        }
    }

    /**
     * Posts one ongoing, low-priority notification for a single reminder type. The title is
     * localized by type and language, and the icon and colour depend on the type. It throws
     * JSONException when data has no "text", and the caller's try block catches it.
     */
    public static void showUpcomingNotification(Context context, NotificationManager manager,
                                                JSONObject data, String type, int notificationId,
                                                String lang) throws JSONException {

        String text = data.getString("text");

        // These defaults (the "Recordatorio" title, alarm icon and pharmacy colour) apply only to
        // a type outside the five handled below.
        String title = "Recordatorio";
        String typeSource = type;
        int icon = android.R.drawable.ic_lock_idle_alarm;
        int color = com.galreto.bipolarecarepluss2.R.color.notif_pharmacy;

        if ("Medication".equals(typeSource)) {
            color = com.galreto.bipolarecarepluss2.R.color.notif_medication;
            icon = android.R.drawable.ic_lock_idle_alarm;
            // Any language code outside the listed ones, including "es", falls to the Spanish
            // default.
            switch (lang) {
                case "en" -> title = "Next Dose";
                case "pt" -> title = "Próxima Dose";
                case "ru" -> title = "Следующая доза";
                case "fr" -> title = "Prochaine Dose";
                case "it" -> title = "Prossima Dose";
                case "de" -> title = "Nächste Dosis";
                case "sr" -> title = "Sledeća doza";
                case "arn" -> title = "Mew lawen";
                default -> title = "Próxima Dosis";
            }

        } else if ("Appointment".equals(typeSource)) {
            icon = android.R.drawable.ic_lock_idle_alarm;
            color = com.galreto.bipolarecarepluss2.R.color.notif_appointment;
            switch (lang) {
                case "en" -> title = "Next Appointment";
                case "pt" -> title = "Próxima Consulta";
                case "ru" -> title = "Следующий прием";
                case "fr" -> title = "Prochain RDV";
                case "it" -> title = "Prossimo Appuntamento";
                case "de" -> title = "Nächster Termin";
                case "sr" -> title = "Sledeći termin";
                case "arn" -> title = "Mew mogen";
                default -> title = "Próxima Cita Médica";
            }

        } else if ("Task".equals(typeSource)) {
            color = com.galreto.bipolarecarepluss2.R.color.notif_task;
            icon = android.R.drawable.ic_lock_idle_alarm;
            switch (lang) {
                case "en" -> title = "Pending Task";
                case "pt" -> title = "Tarefa Pendente";
                case "ru" -> title = "Предстоящая задача";
                case "fr" -> title = "Tâche à faire";
                case "it" -> title = "Compito Pendente";
                case "de" -> title = "Anstehende Aufgabe";
                case "sr" -> title = "Sledeći zadatak";
                case "arn" -> title = "Dü\u0146un";
                default -> title = "Tarea Pendiente";
            }

        } else if ("Pharmacy".equals(typeSource)) {

            icon = android.R.drawable.ic_lock_idle_alarm;
            color = com.galreto.bipolarecarepluss2.R.color.notif_pharmacy;
            switch (lang) {
                case "en" -> title = "Pharmacy Pickup";
                case "pt" -> title = "Retirada na Farmácia";
                case "ru" -> title = "Получение в аптеке";
                case "fr" -> title = "Retrait en pharmacie";
                case "it" -> title = "Ritiro in Farmacia";
                case "de" -> title = "Apothekenabholung";
                case "sr" -> title = "Preuzimanje u apoteci";
                case "arn" -> title = "Lawentun Nakümün";
                default -> title = "Retiro en Farmacia";
            }
        } else if ("ClinicalCheck".equals(typeSource)) {
            // ClinicalCheck uses a platform colour and the info icon instead of the app's own
            // colour resources.
            color = android.R.color.holo_orange_dark;
            icon = android.R.drawable.ic_menu_info_details;
            switch (lang) {
                case "en" -> title = "Clinical Assessment";
                case "pt" -> title = "Avaliação Clínica";
                case "ru" -> title = "Клиническая оценка";
                case "fr" -> title = "Évaluation clinique";
                case "it" -> title = "Valutazione Clinica";
                case "de" -> title = "Klinische Bewertung";
                case "sr" -> title = "Klinička procena";
                case "arn" -> title = "Kimün";
                default -> title = "Evaluación Clínica";
            }
        }

        // Tapping opens this activity. Using notificationId as the request code keeps one distinct
        // PendingIntent per type. FLAG_IMMUTABLE satisfies the mutability flag that newer platform
        // versions require.
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, notificationId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Every upcoming notification shares the "upcoming_channel" channel and one group key, so
        // they stack together.
        NotificationCompatBuilder builder = new NotificationCompatBuilder(context, "upcoming_channel");
        builder.notification.icon = icon;
        builder.setLargeIcon(getAppIconBitmap(context));
        builder.groupKey = "cortex_soma_alarms";
        builder.color = context.getColor(color);
        builder.contentTitle = NotificationCompatBuilder.limitLength(title);
        builder.contentText = NotificationCompatBuilder.limitLength(text);
        // Ongoing, so the user cannot swipe it away. Only cancel in updateUpcomingAlarmStatic or
        // cancelAll in stopAlarmSpeech with forceStop removes it.
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
        builder.priority = Notification.PRIORITY_LOW;
        builder.category = Notification.CATEGORY_SERVICE;
        builder.visibility = Notification.VISIBILITY_PUBLIC;
        // The big-text style lets a long list of joined titles expand past one line. Both the
        // collapsed and the expanded text go through limitLength.
        NotificationBigTextStyle style = new NotificationBigTextStyle(16, false);
        style.text = NotificationCompatBuilder.limitLength(text);
        builder.setStyle(style);
        builder.contentIntent = pendingIntent;

        manager.notify(notificationId, builder.build());
    }

    /**
     * Returns the launcher icon as a Bitmap for the large notification icon. A BitmapDrawable is
     * returned as it is, and an adaptive icon is drawn onto a new canvas. Anything else, or any
     * error, falls back to decoding the ic_launcher mipmap, and BitmapFactory returns null when
     * that resource cannot be decoded as a bitmap.
     */
    public static Bitmap getAppIconBitmap(Context context) {
        try {
            Drawable icon = context.getPackageManager()
                    .getApplicationIcon(context.getPackageName());
            if (icon instanceof BitmapDrawable) {
                return ((BitmapDrawable) icon).getBitmap();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    icon instanceof AdaptiveIconDrawable) {
                AdaptiveIconDrawable adaptiveIcon = (AdaptiveIconDrawable) icon;
                int width = adaptiveIcon.getIntrinsicWidth();
                int height = adaptiveIcon.getIntrinsicHeight();
                // Intrinsic sizes can be -1 for drawables that have no fixed size, so 128 px is
                // used in either dimension.
                if (width <= 0) {
                    width = 128;
                }
                if (height <= 0) {
                    height = 128;
                }
                android.graphics.Bitmap bitmap =
                        android.graphics.Bitmap.createBitmap(width, height,
                                android.graphics.Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Bounds must be set before draw, because a drawable with empty bounds draws
                // nothing onto the canvas.
                NotificationChannels.setIconBounds(adaptiveIcon, canvas.getWidth(),
                        canvas.getHeight());
                adaptiveIcon.draw(canvas);
                return bitmap;
            }
        } catch (Exception e) {
            Log.e("IconHelper", "Error getting app icon", e);
        }

        return BitmapFactory.decodeResource(context.getResources(),
                com.galreto.bipolarecarepluss2.R.mipmap.ic_launcher);
    }

    /**
     * Notification id from the trimmed type and time joined together, with null treated as empty.
     * Example: ("Task ", " 08:00") hashes "Task08:00". Different splits of the same characters,
     * such as ("Ta", "sk08:00"), give the same id.
     */
    public static int getNotificationId(String type, String time) {
        String safeType = (type != null) ? type.trim() : "";
        String safeTime = (time != null) ? time.trim() : "";
        return (safeType + safeTime).hashCode();
    }

    /**
     * Starts the alarm sound. A live activity plays it through its MediaPlayer unless a stop is in
     * progress. Without an activity, a looping alarm Ringtone and a one-shot vibration start from
     * the given context.
     */
    public static void playAlarmSoundStatic(Context context) {
        MainActivity instance = getInstance();

        if (instance != null && instance.isAlarmStopping()) {
            return;
        }

        if (instance != null) {
            instance.playAlarmSound();
        } else {

            try {
                // Falls back to the default notification sound when the device has no default
                // alarm sound.
                android.net.Uri alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                if (alarmUri == null) {
                    alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }

                // Stops a ringtone that is still playing before replacing it, so repeated triggers
                // do not overlap two sounds.
                if (alarmRingtone != null && alarmRingtone.isPlaying()) {
                    alarmRingtone.stop();
                }

                // Uses the application context so the Ringtone does not hold on to a short-lived
                // caller context.
                alarmRingtone = RingtoneManager.getRingtone(context.getApplicationContext(),
                        alarmUri);
                if (alarmRingtone != null) {
                    alarmRingtone.setAudioAttributes(
                            new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .build());
                    // Ringtone.setLooping exists only from API 28. On older devices the ringtone
                    // plays once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        alarmRingtone.setLooping(true);
                    }
                    alarmRingtone.play();
                }

                android.os.Vibrator vibrator = (android.os.Vibrator) context.getSystemService(
                        Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    // Timings in milliseconds: start at once, vibrate 1 s, pause 0.5 s, vibrate 1
                    // s. A repeat index of -1 plays the pattern once. On API 26+ the same timings
                    // go through NotificationChannels.createVibrationWaveform.
                    long[] pattern = {0, 1000, 500, 1000};
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(NotificationChannels.createVibrationWaveform(pattern));
                    } else {
                        vibrator.vibrate(pattern, -1);
                    }
                    // Kept in the static field so stopAlarmSoundStatic can cancel it after the
                    // receiver that started it has returned.
                    alarmVibrator = vibrator;
                }
            } catch (Exception e) {
                Log.e("ALARM_STATIC", "Error playback", e);
            }
        }
    }

    /**
     * Routes one alarm's text to speech. With a live activity and more than three characters, it
     * cleans the text, queues it under notificationId and starts the speech thread; sound is not
     * started in that branch. Shorter text only plays the sound. Without an activity, it plays the
     * sound and appends the raw text to "pending_speech", which onResume or onInit speak once TTS
     * is ready.
     */
    public static void speakAlarmStatic(Context context,
                                        int notificationId, String rawText, String languageCode) {
        MainActivity instance = getInstance();

        if (instance != null) {
            if (rawText != null && rawText.length() > 3) {
                // Example: "1_MED|Pill (2u)|@|note" becomes "1 MED|Pill  2u  note". The "|@|" and
                // parentheses turn into spaces, underscores become spaces and the pipe stays.
                String cleanText =
                        rawText.replace("|@|", " ").replace("(", " ").replace(")", " ").replace("_",
                                " ");
                instance.pendingSpeechByNotifId.put(notificationId, cleanText);
                instance.startSpeechThread(languageCode);
                return;
            }
            playAlarmSoundStatic(context);
        } else {
            playAlarmSoundStatic(context);

            SharedPreferences prefs = context.getSharedPreferences(
                    "bipolarcare_prefs", MODE_PRIVATE);
            String existing = prefs.getString("pending_speech", "");

            // Several deferred alarms build up as one string joined by " | ", for example "A | B",
            // and it is spoken as a single text later.
            String separator = existing.isEmpty() ? "" : " | ";
            prefs.edit().putString("pending_speech", existing + separator + rawText).apply();
        }
    }

    /**
     * Stops speech without clearing the screen and without cancelling notifications (both flags
     * false). Without an activity, only the static sound and vibration are stopped.
     */
    public static void stopAlarmSpeechStatic() {
        MainActivity instance = getInstance();
        if (instance != null) {
            instance.stopAlarmSpeech(false, false);
        } else {
            stopAlarmSoundStatic();
        }
    }

    /**
     * Handles a fired alarm. It cancels that alarm's notification, turns each line of the title
     * into display text according to its type prefix, and passes the list to the page's
     * window.updateAlarmOverlay together with the first line's type and the follow-up flag. A null
     * title returns before anything is cancelled.
     */
    public void handleAlarmIntentDirect(String alarmTitle, String type, boolean isFollowUp,
                                        String hour) {
        if (alarmTitle == null) {
            return;
        }

        NotificationManager manager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {

            int notifId;
            // With an hour, the id is the hash of the trimmed hour. Otherwise it is
            // getNotificationId(title, hour), which, because a null or empty hour adds nothing,
            // comes down to the hash of the trimmed title.
            if (hour != null && !hour.isEmpty()) {

                notifId = hour.trim().hashCode();
            } else {
                notifId = getNotificationId(alarmTitle, hour);
            }
            manager.cancel(notifId);

        }
        // Each line may start with "1_MED|", "2_APT|", "3_PHR|" or "4_TSK|". The prefix is removed
        // and decides the type, and an unprefixed line counts as Medication.
        String[] lines = alarmTitle.split("\n");

        String officialAlarmType = (type != null) ? type : "Medication";
        ArrayList<String> cleanLines = new ArrayList<>();
        boolean firstOneFound = false;
        for (String line : lines) {
            String detectedType;
            if (line.startsWith("1_MED|")) {
                detectedType = "Medication";
                line = line.substring("1_MED|".length());
            } else if (line.startsWith("2_APT|")) {
                detectedType = "Appointment";
                line = line.substring("2_APT|".length());
            } else if (line.startsWith("3_PHR|")) {
                detectedType = "Pharmacy";
                line = line.substring("3_PHR|".length());
            } else if (line.startsWith("4_TSK|")) {
                detectedType = "Task";
                line = line.substring("4_TSK|".length());
            } else {
                detectedType = "Medication";
            }
            // The overlay type comes from the first line. It is set before the empty-line check,
            // so a first line that is then skipped still decides the type.
            if (!firstOneFound) {
                officialAlarmType = detectedType;
                firstOneFound = true;
            }
            if ("Medication".equalsIgnoreCase(detectedType)) {

                // Medication lines keep only the text before the first "|@|" and remove any "(N
                // u)" dose and "(HH:MM)" time from the name. Example: "Pill (1.5 u)
                // (08:00)|@|note" with hour "08:00" becomes "Pill - (08:00) - (1,5 u)".
                String[] parts = line.split("\\|@\\|");
                String fullNamePart = parts[0].trim();
                String name = fullNamePart.replaceAll("\\s*\\(\\d+([.,]\\d+)?\\s*u\\)", "").trim();

                name = name.replaceAll("\\s*\\(\\d{2}:\\d{2}\\)", "").trim();
                if (name.isEmpty()) {
                    continue;
                }

                String doseLabel;

                // The dose is searched in the whole line, not just the name part, so a dose
                // written after "|@|" still counts.
                java.util.regex.Matcher m = Pattern.compile("\\((\\d+([.,]\\d+)?)\\s*u\\)")
                        .matcher(line);
                if (m.find()) {
                    // The decimal point becomes a comma for display, so "0.5" shows as "0,5 u". A
                    // line without a dose shows "1 u".
                    doseLabel = m.group(1).replace(".", ",") + " u";
                } else {

                    doseLabel = "1 u";
                }

                // Shows "--:--" when the intent carried no hour.
                String schedTime = (hour != null) ? hour : "--:--";
                cleanLines.add(name + " - (" + schedTime + ") - (" + doseLabel + ")");
            } else if ("Appointment".equalsIgnoreCase(detectedType)) {

                // Appointment lines keep all of their segments, with "|@|" turned into spaces, and
                // are dropped only when nothing is left.
                String formatted = line.replace("|@|", " ").trim();
                if (formatted.isEmpty()) {
                    continue;
                }

                cleanLines.add(formatted);
            } else {

                // Pharmacy and Task lines keep the first segment without its "(HH:MM)" time. The
                // hour is appended only when it is non-null, as in "Buy refill - (09:00)".
                String[] parts = line.split("\\|@\\|");
                String contentOnly = parts[0].trim();

                contentOnly = contentOnly.replaceAll("\\s*\\(\\d{2}:\\d{2}\\)", "").trim();

                if (contentOnly.isEmpty()) {
                    continue;
                }
                String schedTime = (hour != null) ? hour : "";
                cleanLines.add(contentOnly + (hour != null ? " - (" + schedTime + ")" : ""));
            }
        }

        // JSONArray.toString produces a quoted and escaped array literal that can be put straight
        // into the script text.
        JSONArray jsonArray = new JSONArray();
        for (Object l : cleanLines) {
            jsonArray.put((String) l);
        }

        final String effectiveType = officialAlarmType;

        final String finalJsCall =
                "if(window.updateAlarmOverlay){ window.updateAlarmOverlay(" + jsonArray.toString() +
                        ", '" + effectiveType + "', " + isFollowUp + "); }";

        // The script is posted to the WebView's message queue. While the WebView does not exist
        // yet, it is held in pendingScripts instead.
        if (this.webView != null) {
            this.webView.post(new ScriptRunnable(this, finalJsCall, 1));
        } else {
            pendingScripts.add(finalJsCall);
        }
    }

    /**
     * Reads the alarm extras ALARM_TITLE, ALARM_TYPE and TIME_STR, plus IS_FOLLOW_UP (false when
     * absent), and forwards them unchanged to handleAlarmIntentDirect.
     */
    public void handleAlarmIntent(Intent intent) {
        String alarmTitle = intent.getStringExtra("ALARM_TITLE");
        String type = intent.getStringExtra("ALARM_TYPE");
        String hour = intent.getStringExtra("TIME_STR");
        boolean isFollowUp = intent.getBooleanExtra("IS_FOLLOW_UP", false);

        handleAlarmIntentDirect(alarmTitle, type, isFollowUp, hour);
    }

    /**
     * Speaks text on a fresh speech thread after switching the voice language. Null or empty text
     * is ignored. Until onInit has set ttsReady, the request goes to a SpeechRunnable posted on
     * the main looper 2000 ms later.
     */
    public void hablar(String text, boolean isAlarm, String lang) {
        if (text == null || text.isEmpty()) {
            return;
        }

        if (ttsReady && textToSpeech != null) {
            if (lang == null) {
                lang = "es";
            }
            cambiarIdiomaVoz(lang);

            // Interrupts any running speech thread and flushes the engine, so two sequences of
            // utterances never overlap. Clearing alarmStopping lets alarm sound play again after a
            // previous stop.
            if ((speechThread != null)) {
                try {
                    speechThread.interrupt();
                } catch (Exception ignored) {
                }
                speechThread = null;
            }

            textToSpeech.stop();
            alarmStopping = false;

            final boolean finalIsAlarm = isAlarm;
            // Splits after '.', '!', '?' or a newline followed by whitespace, and the lookbehind
            // keeps the punctuation. Example: "Hola. Toma ya!\nFin" gives ["Hola.", "Toma ya!",
            // "Fin"].
            final String[] chunks = text.split("(?<=[.!?\\n])\\s+");

            speechThread = new Thread(new SpeechRunnable(this, finalIsAlarm, chunks, 1));

            speechThread.start();
        } else {
            // TTS no listo: encolar y reintentar
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new SpeechRunnable(text,
                    isAlarm, lang, 0), 2000);
        }
    }

    /**
     * Starts the worker for queued speech entries. It does nothing while a speech thread is alive,
     * so several queued alarms share one thread. A null language becomes "es" before
     * cambiarIdiomaVoz, whose switch would throw on null.
     */
    public final void startSpeechThread(String lang) {

        if (speechThread != null && speechThread.isAlive()) {
            return;
        }

        if (lang == null) {
            lang = "es";
        }
        cambiarIdiomaVoz(lang);
        alarmStopping = false;

        speechThread = new Thread(new MainActivityStopRunnable(this, 5));
        speechThread.start();
    }

    /**
     * Turns prefixed alarm lines into one spoken sentence per line, joined by ". ". Example:
     * "1_MED|Pill (0.5 u) (08:00)" in "en" with isAlarm false becomes "It's time to take your Pill
     * at 8 o'clock half unit". The dose and time are removed from the name and spoken separately.
     * Empty or null input returns "".
     */
    public static String buildFinalSpeech(String rawText, String inputTime, boolean isAlarm,
                                          String lang) {

        if (rawText == null || rawText.isEmpty()) {
            return "";
        }

        if (lang == null) {
            lang = "es";
        }
        StringBuilder speech = new StringBuilder();

        String[] lines = rawText.split("\n");

        for (int i = 0; i < lines.length; i++) {
            try {
                // The separator is added before the line is parsed. A line that then throws is
                // logged and left out, but its ". " stays in the output.
                if (i > 0) {
                    speech.append(". ");
                }

                String line = lines[i];

                String detectedType;

                if (line.startsWith("1_MED|")) {
                    detectedType = "Medication";
                    line = line.substring("1_MED|".length());
                } else if (line.startsWith("2_APT|")) {
                    detectedType = "Appointment";
                    line = line.substring("2_APT|".length());
                } else if (line.startsWith("3_PHR|")) {
                    detectedType = "Pharmacy";
                    line = line.substring("3_PHR|".length());
                } else if (line.startsWith("4_TSK|")) {
                    detectedType = "Task";
                    line = line.substring("4_TSK|".length());
                } else {
                    detectedType = "Medication";
                }
                // Only the text before the first "|@|" is spoken, so notes after the separator are
                // never read aloud.
                String name = line.split("\\|@\\|")[0];

                String spokenDose = "";

                if ("Medication".equalsIgnoreCase(detectedType)) {
                    try {
                        java.util.regex.Matcher dosisMatcher = Pattern.compile(
                                        "\\((\\d+([.,]\\d+)?)\\s*u\\)")
                                .matcher(name);
                        if (dosisMatcher.find()) {
                            String rawDose = dosisMatcher.group(1);
                            // Accepts a comma or a point as the decimal mark. A dose that cannot
                            // be parsed leaves spokenDose empty, and the dose stays in the name.
                            double dosisVal = Double.parseDouble(rawDose.replace(",", "."));

                            spokenDose = formatDoseForSpeech(dosisVal, lang);

                            name = name.replaceAll("\\s*\\(\\d+([.,]\\d+)?\\s*u\\)", "");
                        }
                    } catch (Exception e) {

                        Log.e("TTS_BUILD", "⚠️ Error parseando dosis para voz, se omite frase de " +
                                "dosis: " + e.getMessage());
                    }
                }

                // A "(HH:MM)" time inside the line overrides inputTime. Without one, inputTime is
                // used only if it contains ':'.
                String time = inputTime;
                java.util.regex.Matcher matcher =
                        Pattern.compile("\\((\\d{2}:\\d{2})\\)").matcher(name);
                if (matcher.find()) {
                    time = matcher.group(1);
                    name = name.replaceAll("\\s*\\((\\d{2}:\\d{2})\\)", "");
                }

                String timeSpeech = "";
                if (time != null && time.contains(":")) {
                    timeSpeech = formatTimeForSpeech(time, lang);
                }

                String prefix = buildSpeechPrefix(detectedType, name, isAlarm, lang);

                speech.append(prefix).append(name).append(timeSpeech).append(spokenDose);

            } catch (Exception e) {
                Log.e("TTS_BUILD", "⚠️ Error construyendo línea de voz #" + i + ": " +
                        e.getMessage());
            }
        }

        return speech.toString();
    }

    /**
     * Spells out a dose in the chosen language. Exactly 1.0, 0.5 and 1.5 get words. Other values
     * use String.valueOf, so 2 becomes "2.0": " 2,0 unidades" in es and arn (comma), " 2.0 units"
     * in en. Unknown languages get only the number. lang must not be null, because the string
     * switch throws on null.
     */
    public static String formatDoseForSpeech(double dosis, String lang) {
        switch (lang) {
            case "es":
            case "arn":
                return dosis == 1.0 ? " una unidad" :
                        dosis == 0.5 ? " media unidad" : dosis == 1.5 ? " una unidad y media" : " " +
                                String.valueOf(dosis).replace(".", ",") + " unidades";
            case "en":
                return dosis == 1.0 ? " one unit" :
                        dosis == 0.5 ? " half unit" : dosis == 1.5 ? " one and a half units" :
                                " " + dosis + " units";
            case "pt":
                return dosis == 1.0 ? " uma unidade" :
                        dosis == 0.5 ? " meia unidade" : dosis == 1.5 ? " uma unidade e meia" : " " +
                                dosis + " unidades";
            case "ru":
                return dosis == 1.0 ? " одну единицу" :
                        dosis == 0.5 ? " пол-единицы" : dosis == 1.5 ? " полторы единицы" : " " +
                                dosis + " единиц";
            case "fr":
                return dosis == 1.0 ? " une unité" :
                        dosis == 0.5 ? " une demie unité" : dosis == 1.5 ? " une unité et demie" :
                                " " + dosis + " unités";
            case "it":
                return dosis == 1.0 ? " un'unità" :
                        dosis == 0.5 ? " mezza unità" : dosis == 1.5 ? " un'unità e mezza" : " " +
                                dosis + " unità";
            case "de":
                return dosis == 1.0 ? " eine Einheit" :
                        dosis == 0.5 ? " eine halbe Einheit" : dosis == 1.5 ? " eineinhalb " +
                                "Einheiten" : " " + dosis + " Einheiten";
            case "sr":
                return dosis == 1.0 ? " jednu jedinicu" :
                        dosis == 0.5 ? " pola jedinice" : dosis == 1.5 ? " jednu i po jedinicu" :
                                " " + dosis + " jedinica";
            default:
                return " " + dosis;
        }
    }

    /**
     * Turns "HH:MM" into spoken words. Parsing to int drops leading zeros: "08:05" in "es" gives "
     * a las 8 horas con 5 minutos", and "01:00" gives " a la una en punto". Malformed input, or an
     * unknown language, returns " " plus the raw time.
     */
    public static String formatTimeForSpeech(String time, String lang) {
        try {
            String[] parts = time.split(":");
            int h = Integer.parseInt(parts[0]);
            int m = Integer.parseInt(parts[1]);
            switch (lang) {
                case "en":
                    // English gives " at 8 o'clock" for "08:00" and " at 8 30" for "08:30".
                    return " at " + h + (m == 0 ? " o'clock" : " " + m);
                case "pt":
                    return " " + (h == 1 ? "à" : "às") + " " + h + (m == 0 ? " horas em punto" :
                            " horas e " + m + " minutos");
                case "ru":
                    return " в " + h + (m == 0 ? " часов ровно" : " " + m);
                case "fr":
                    return (m == 0) ? " à " + h + " heures pile" : " à " + h + " heures " + m;
                case "it":
                    String artPre = (h == 1) ? " all' " : " alle ";
                    return (m == 0) ? artPre + h + " in punto" :
                            artPre + h + " e " + m + " minuti";
                case "de":
                    return (m == 0) ? " um " + h + " Uhr" : " um " + h + " Uhr " + m;
                case "sr":
                    return (m == 0) ? " u " + h + " sati tačno" : " u " + h + " i " + m;
                case "arn":
                case "es":
                    String artTime = (h == 1 ? " a la " : " a las ");
                    String hourStr = (h == 1) ? "una" : String.valueOf(h);
                    return (m == 0) ? artTime + hourStr + " en punto" :
                            artTime + hourStr + " horas con " + m + " minutos";
                default:
                    return " " + time;
            }
        } catch (Exception e) {
            return " " + time;
        }
    }

    /**
     * Picks the words that open a spoken line, first by language and then by type. isAlarm selects
     * the confirmation wording. Task text containing "(fin)" or "(finish)" in any case gets the
     * "finish your task" form. Medication and any other type fall to the intake phrase, and the
     * default branch covers "es" and unknown languages.
     */
    public static String buildSpeechPrefix(String detectedType, String text, boolean isAlarm,
                                           String lang) {
        // text still holds any "(fin)" marker at this point, because buildFinalSpeech removes only
        // the dose and time groups before calling this.
        boolean isTaskFinish = text.toLowerCase().contains("(fin)") ||
                text.toLowerCase().contains("(finish)");
        switch (lang) {
            case "en" -> {
                if ("Task".equalsIgnoreCase(detectedType)) {
                    return isTaskFinish ? "It's time to finish your task " :
                            isAlarm ? "Task confirmation: " : "It's time for your task ";
                }
                if ("Appointment".equalsIgnoreCase(detectedType)) {
                    return isAlarm ? "Appointment confirmation with " :
                            "It's time for your medical appointment with ";
                }
                if ("Pharmacy".equalsIgnoreCase(detectedType)) {
                    return isAlarm ? "Pickup confirmation for " :
                            "It's time for your pharmacy pickup for ";
                }
                return isAlarm ? "Intake confirmation: " : "It's time to take your ";
            }
            case "pt" -> {
                if ("Task".equalsIgnoreCase(detectedType)) {
                    return isTaskFinish ? "É hora de finalizar sua tarefa " :
                            isAlarm ? "Confirmação de tarefa: " : "É hora da sua tarefa ";
                }
                if ("Appointment".equalsIgnoreCase(detectedType)) {
                    return isAlarm ? "Confirmação de consulta com " :
                            "É hora da sua consulta médica com ";
                }
                if ("Pharmacy".equalsIgnoreCase(detectedType)) {
                    return isAlarm ? "Confirmação de retirada para " :
                            "É hora da sua retirada na farmácia para ";
                }
                return isAlarm ? "Confirmação de toma: " : "É hora de tomar seu ";
            }
            case "ru" -> {
                if ("Task".equalsIgnoreCase(detectedType)) {
                    return isTaskFinish ? "Пора завершить задачу " :
                            isAlarm ? "Подтверждение задачи: " : "Пора выполнить задачу ";
                }
                if ("Appointment".equalsIgnoreCase(detectedType)) {
                    return isAlarm ? "Подтверждение приема у врача " :
                            "Пора на прием к врачу ";
                }
                if ("Pharmacy".equalsIgnoreCase(detectedType)) {
                    return isAlarm ? "Подтверждение получения " :
                            "Пора получить лекарства в аптеке ";
                }
                return isAlarm ? "Подтверждение приема: " : "Пора принять ";
            }
            case "fr" -> {
                if ("Task".equalsIgnoreCase(detectedType)) {
                    return isTaskFinish ? "C'est l'heure de terminer votre tâche " :
                            isAlarm ? "Confirmation de tâche: " : "C'est l'heure de votre tâche ";
                }
                if ("Appointment".equalsIgnoreCase(detectedType)) {
                    return isAlarm ? "Confirmation de rendez-vous avec " :
                            "C'est l'heure de votre rendez-vous médical avec ";
                }
                if ("Pharmacy".equalsIgnoreCase(detectedType)) {
                    return isAlarm ? "Confirmation de retrait pour " :
                            "C'est l'heure de votre retrait en pharmacie pour ";
                }
                return isAlarm ? "Confirmation de prise: " : "C'est l'heure de prendre votre ";
            }
            case "it" -> {
                if ("Task".equalsIgnoreCase(detectedType)) {
                    return isTaskFinish ? "È ora di finire il tuo compito " :
                            isAlarm ? "Conferma compito: " : "È ora del tuo compito ";
                }
                if ("Appointment".equalsIgnoreCase(detectedType)) {
                    return isAlarm ? "Conferma appuntamento con " :
                            "È ora del tuo appuntamento medico con ";
                }
                if ("Pharmacy".equalsIgnoreCase(detectedType)) {
                    return isAlarm ? "Conferma ritiro per " :
                            "È ora del tuo ritiro in farmacia per ";
                }
                return isAlarm ? "Conferma assunzione: " : "È ora di prendere il tuo ";
            }
            case "de" -> {
                if ("Task".equalsIgnoreCase(detectedType)) {
                    return isTaskFinish ? "Es ist Zeit, Ihre Aufgabe zu beenden " :
                            isAlarm ? "Aufgabenbestätigung: " : "Zeit für Ihre Aufgabe ";
                }
                if ("Appointment".equalsIgnoreCase(detectedType)) {
                    return isAlarm ? "Terminbestätigung bei " :
                            "Zeit für Ihren Arzttermin bei ";
                }
                if ("Pharmacy".equalsIgnoreCase(detectedType)) {
                    return isAlarm ? "Abholbestätigung für " :
                            "Zeit für Ihre Apothekenabholung für ";
                }
                return isAlarm ? "Einnahmebestätigung: " : "Zeit für die Einnahme von ";
            }
            case "sr" -> {
                if ("Task".equalsIgnoreCase(detectedType)) {
                    return isTaskFinish ? "Vreme je da završite zadatak " :
                            isAlarm ? "Potvrda zadatka: " : "Vreme je za vaš zadatak ";
                }
                if ("Appointment".equalsIgnoreCase(detectedType)) {
                    return isAlarm ? "Potvrda medicinskog pregleda " :
                            "Vreme je za vaš medicinski pregled ";
                }
                if ("Pharmacy".equalsIgnoreCase(detectedType)) {
                    return isAlarm ? "Potvrda preuzimanja za " :
                            "Vreme je za preuzimanje u apoteci za ";
                }
                return isAlarm ? "Potvrda uzimanja: " : "Vreme je da uzmete ";
            }
            case "arn" -> {
                if ("Task".equalsIgnoreCase(detectedType)) {
                    return isTaskFinish ? "Afmew dü\u0146un ñi antü " : isAlarm ? "Chaltun dü\u0146un: " :
                            "Küdaw ñi antü ";
                }
                if ("Appointment".equalsIgnoreCase(detectedType)) {
                    return isAlarm ? "Mogen ñi chaltun " : "Mogen ñi antü ";
                }
                if ("Pharmacy".equalsIgnoreCase(detectedType)) {
                    return isAlarm ? "Lawentun chaltun " : "Lawentun Nakümün ñi antü ";
                }
                return isAlarm ? "Chaltun toma: " : "Lawen ñi antü ";
            }
            default -> {
                if ("Task".equalsIgnoreCase(detectedType)) {
                    return isTaskFinish ? "Es hora de finalizar tu tarea " :
                            isAlarm ? "Confirmación de tarea: " : "Es hora de tu tarea ";
                }
                if ("Appointment".equalsIgnoreCase(detectedType)) {
                    return isAlarm ? "Confirmación de cita médica con " :
                            "Es hora de tu cita médica con ";
                }
                if ("Pharmacy".equalsIgnoreCase(detectedType)) {
                    return isAlarm ? "Confirmación de retiro en farmacia para " :
                            "Es hora de tu retiro en farmacia para ";
                }
                return isAlarm ? "Confirmación de toma: " : "Es hora de tomar tu ";
            }
        }
    }

    /**
     * Cancels vibration on the default vibrator and, on API 31+, on every vibrator through
     * VibratorManager. Errors are only logged.
     */
    public static void cancelAllVibrations(Context context) {
        try {
            android.os.Vibrator vibrator = (android.os.Vibrator) context.getSystemService(
                    Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.cancel();
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                android.os.VibratorManager vm =
                        (android.os.VibratorManager) context.getSystemService(
                                Context.VIBRATOR_MANAGER_SERVICE);
                if (vm != null) {
                    vm.cancel();
                }
            }
        } catch (Exception e) {
            android.util.Log.e("VIBRATOR", "Error cancelling vibration", e);
        }
    }

    /**
     * Posts a notification that opens a saved report. The title and text follow "selected_lang",
     * with Spanish as the default. Tapping it opens the uri in a viewer and removes the
     * notification.
     */
    public final void showDownloadNotification(Uri uri, String fileName) {

        String currentLang =
                getSharedPreferences("bipolarcare_prefs", MODE_PRIVATE).getString("selected_lang",
                        "es");
        String notifTitle, notifText;

        if ("es".equals(currentLang)) {
            notifTitle = "✅ Reporte Clínico Listo";
            notifText = "Toca para abrir: ";
        } else if ("en".equals(currentLang)) {
            notifTitle = "✅ Clinical Report Ready";
            notifText = "Tap to open: ";
        } else if ("pt".equals(currentLang)) {
            notifTitle = "✅ Relatório Clínico Pronto";
            notifText = "Toque para abrir: ";
        } else if ("ru".equals(currentLang)) {
            notifTitle = "✅ Клинический отчет готов";
            notifText = "Нажмите, чтобы открыть: ";
        } else if ("fr".equals(currentLang)) {
            notifTitle = "✅ Rapport Clinique Prêt";
            notifText = "Appuyez pour ouvrir : ";
        } else if ("it".equals(currentLang)) {
            notifTitle = "✅ Referto Clinico Pronto";
            notifText = "Tocca per aprire: ";
        } else if ("de".equals(currentLang)) {
            notifTitle = "✅ Klinischer Bericht bereit";
            notifText = "Zum Öffnen tippen: ";
        } else if ("sr".equals(currentLang)) {
            notifTitle = "✅ Клинички извештај спреман";
            notifText = "Додирните да отворите: ";
        } else if ("arn".equals(currentLang)) {
            notifTitle = "✅ Kimün Lawen Azkintun";
            notifText = "Pepi nün: ";
        } else {
            notifTitle = "✅ Reporte Clínico Listo";
            notifText = "Toca para abrir: ";
        }
        Intent openIntent = new Intent(Intent.ACTION_VIEW);

        // The MIME type is fixed to "application/pdf" whatever fileName says.
        openIntent.setDataAndType(uri, "application/pdf");
        // The read grant lets the viewer open the content or FileProvider uri. NEW_TASK starts the
        // viewer in its own task.
        openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_ACTIVITY_NEW_TASK);

        // The current time cast to int (its low 32 bits) serves as request code and notification
        // id, so every download gets its own PendingIntent and notification.
        PendingIntent pIntent =
                PendingIntent.getActivity(this, (int) System.currentTimeMillis(), openIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompatBuilder builder = new NotificationCompatBuilder(this, "download_channel_v3");
        builder.notification.icon = android.R.drawable.stat_sys_download_done;
        builder.contentTitle = NotificationCompatBuilder.limitLength(notifTitle);
        builder.contentText = NotificationCompatBuilder.limitLength(notifText + fileName);
        NotificationBigTextStyle style = new NotificationBigTextStyle(16, false);
        style.text = NotificationCompatBuilder.limitLength(notifText + fileName);
        builder.setStyle(style);
        builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
        builder.contentIntent = pIntent;
        // PRIORITY_MAX takes effect only before API 26. From then on, the channel's importance
        // decides.
        builder.priority = Notification.PRIORITY_MAX;
        builder.visibility = Notification.VISIBILITY_PUBLIC;

        NotificationManager manager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    /**
     * Strips a data-URL header up to the first comma, decodes the Base64 and writes the bytes to
     * the app cache under fileName. Example input: "data:application/pdf;base64,<payload>". It
     * returns null on any failure, including invalid Base64.
     */
    public File savePdfToCache(String base64Data, String fileName) {
        try {
            if (base64Data.contains(",")) {
                base64Data =
                        base64Data.substring(base64Data.indexOf(",") + 1);
            }
            byte[] pdfAsBytes = Base64.decode(base64Data, Base64.DEFAULT);
            File file = new File(getCacheDir(), fileName);
            try (FileOutputStream os = new FileOutputStream(file)) {
                os.write(pdfAsBytes);
            }
            return file;
        } catch (Exception e) {
            Log.e("CACHE_ERROR", "Error saving PDF to cache", e);
            return null;
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The first launch records install_date and the ANDROID_ID as "hw_id" in the license
        // preferences. Later launches keep both.
        SharedPreferences prefs = getSharedPreferences("bipolarcare_license", MODE_PRIVATE);
        long installDate = prefs.getLong("install_date", 0);
        String hardwareId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (installDate == 0) {

            installDate = System.currentTimeMillis();
            prefs.edit().putLong("install_date", installDate).putString("hw_id", hardwareId).apply();
        }

        // Counts whole days since install. Example: an install 91 days ago gives 91 > 90, so a
        // non-premium user gets MainActivityStopRunnable(6) on the UI thread, and setup below
        // still continues.
        long daysUsed = (System.currentTimeMillis() - installDate) / (1000L * 60 * 60 * 24);
        boolean isPremium = prefs.getBoolean("is_premium", false);
        if (daysUsed > 90 && !isPremium) {
            Log.w("LICENSE", "Trial expirado. ID: " + hardwareId);
            runOnUiThread(new MainActivityStopRunnable(this, 6));
        }
        // Set before the alarm launch is handled, so static calls made during that handling find
        // this activity.
        instanceRef = new WeakReference<>(this);

        setContentView(com.galreto.bipolarecarepluss2.R.layout.activity_main);

        // When launched by an alarm, the activity shows over the lock screen and turns the screen
        // on before handling the alarm. The extra is then removed so later getIntent() reads in
        // this instance no longer see it.
        if (getIntent() != null && getIntent().getBooleanExtra("FROM_ALARM", false)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                LockScreenHelper.showWhenLocked(this);
                LockScreenHelper.turnScreenOn(this);
            } else {
                // Before API 27 the same effect needs window flags, which also keep the screen on.
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            handleAlarmIntent(getIntent());
            getIntent().removeExtra("FROM_ALARM");
        }

        // The activity acts as the purchases listener. hasAlternativeBilling decides which
        // connection type is built, and the connection is stored in billingFlowManager before
        // connecting with a listener that holds this activity.
        BillingSetup billingSetup = new BillingSetup(this);
        billingSetup.listener = this;
        billingSetup.pendingParams = new PendingPurchasesConfig();

        MainActivity purchasesListener = (MainActivity) billingSetup.listener;
        if (purchasesListener == null) {
            SharedHandler.fail("Please provide a valid listener for purchases updates.");
            return;
        }
        PendingPurchasesConfig params = (PendingPurchasesConfig) billingSetup.pendingParams;
        if (params == null) {
            SharedHandler.fail("Pending purchases for one-time products must be supported.");
            return;
        }
        BillingConnection billingConnection;
        if (purchasesListener != null) {
            if (!billingSetup.hasAlternativeBilling()) {
                billingConnection = new BillingConnection(params, this,
                        purchasesListener);
            } else {
                billingConnection = new AlternativeBillingConnection(params, this,
                        purchasesListener);
            }
        } else {
            if (billingSetup.hasAlternativeBilling()) {
                billingConnection = new AlternativeBillingConnection(params, this);
            } else {
                billingConnection = new BillingConnection(params, this);
            }
        }

        billingFlowManager = billingConnection;

        BillingConnectionListener connectionListener =
                new BillingConnectionListener();
        connectionListener.activity = this;
        billingConnection.connect(connectionListener);

        // The layout must contain the webView id. Everything after this point assumes the view
        // exists.
        webView = findViewById(com.galreto.bipolarecarepluss2.R.id.webView);
        webView.setVisibility(View.VISIBLE);

        // TextToSpeech initializes asynchronously. ttsReady stays false until onInit runs.
        textToSpeech = new TextToSpeech(this, this);
        // Seeding the static vibrator lets stopAlarmSoundStatic cancel vibration even before any
        // alarm stored one.
        alarmVibrator = (android.os.Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Notification channels exist only from API 26. Once a channel is created, the system
        // keeps its sound, vibration and importance, so changing these lines does not alter
        // channels already installed on a device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = NotificationChannels.createAlarmChannel();
            NotificationChannels.setMedicationDescription(channel);
            NotificationChannels.enableChannelVibration(channel);
            // Three 1 s pulses separated by 0.5 s pauses, starting at once.
            channel.setVibrationPattern(new long[]{0L, 1000L, 500L, 1000L, 500L, 1000L});
            NotificationChannels.enableBypassDnd(channel);
            NotificationChannels.setLockscreenPublic(channel);
            android.media.AudioAttributes audioAttributes =
                    new android.media.AudioAttributes.Builder().setUsage(
                                    android.media.AudioAttributes.USAGE_ALARM)
                            .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build();
            // The channel plays the default alarm sound with alarm usage, so it follows the alarm
            // volume rather than the notification volume.
            channel.setSound(
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM),
                    audioAttributes);
            manager.createNotificationChannel(channel);

            NotificationChannel upcomingChannel = NotificationChannels.createUpcomingChannel();
            NotificationChannels.setAlarmDescription(upcomingChannel);
            NotificationChannels.hideBadge(upcomingChannel);
            NotificationChannels.setLockscreenPublic(upcomingChannel);
            manager.createNotificationChannel(upcomingChannel);

            NotificationChannel downloadChannel = NotificationChannels.createDownloadChannel();
            NotificationChannels.setReportDescription(downloadChannel);
            manager.createNotificationChannel(downloadChannel);
        }

        // JavaScript and DOM storage are on for the web front end. File URLs cannot reach other
        // files or other origins, and mixed content is blocked.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);

        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // Allowing multiple windows together with automatic window opening sends window.open calls
        // to the chrome client.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // LOAD_NO_CACHE makes every load fetch again through the WebView client, instead of
        // serving stale copies of the page.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setSupportMultipleWindows(true);

        // A fixed mobile user-agent string replaces the WebView default for every request.
        webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 13; Pixel 7) " +
                "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/116.0.0.0 " +
                "Mobile Safari/537.36");

        webSettings.setGeolocationEnabled(true);

        // Two path prefixes, "/assets/" and "/", each get their own ShapeHolder. They are copied
        // into PathRoute entries for the AssetRouter that MainWebViewClient receives.
        ArrayList<PathHandlerEntry> pathHandlers = new ArrayList<>();
        ShapeHolder assetsHandler = new ShapeHolder(this);
        pathHandlers.add(new PathHandlerEntry("/assets/", assetsHandler));
        ShapeHolder rootHandler = new ShapeHolder(this);
        pathHandlers.add(new PathHandlerEntry("/", rootHandler));

        ArrayList<PathRoute> routes = new ArrayList<>();

        for (PathHandlerEntry entry : pathHandlers) {

            routes.add(new PathRoute(entry.path, entry.handler));
        }

        AssetRouter assetRouter = new AssetRouter(routes);
        // The bridge is exposed to page scripts as window.Android. It gets the executor, this
        // activity, the file-picker launcher and the database, so page calls can reach native
        // features.
        WebAppInterface webAppInterface = new WebAppInterface();
        bridgeExecutor = Executors.newSingleThreadExecutor();
        webAppInterface.executor = bridgeExecutor;
        webAppInterface.activity = this;
        webAppInterface.launcher = this.filePickerLauncher;
        webAppInterface.database = AppDatabase.getDatabase(this);
        webView.addJavascriptInterface(webAppInterface, "Android");
        webView.setWebViewClient(new MainWebViewClient(this, assetRouter));

        webView.setWebChromeClient(new MainWebChromeClient(this));
        // The page loads from the same https origin that launchGoogleAuth uses as its redirect
        // target.
        webView.loadUrl("https://reminders.example/assets/index.html");

        // Permissions requested with request code 101: notifications on API 33+, legacy external
        // storage below API 29, and fine and coarse location on every version.
        ArrayList<String> permissionsToRequest = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionsToRequest.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissionsToRequest.add(Manifest.permission.ACCESS_COARSE_LOCATION);

        if (!permissionsToRequest.isEmpty()) {
            PermissionRequests.request(this,
                    permissionsToRequest.toArray(new String[0]), 101);
        }

        // Each special-access check opens its own settings screen when access is missing (overlay,
        // exact alarms, battery optimization, full-screen intents), so several screens can open in
        // turn on a fresh install.
        if (!android.provider.Settings.canDrawOverlays(this)) {
            Uri uri = Uri.parse("package:" + getPackageName());
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
            startActivity(intent);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // From API 31, exact alarms need this special access.
            if (alarmManager != null && !alarmManager.canScheduleExactAlarms()) {
                Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        }

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Failures to open the battery-optimization screen are logged and ignored.
        if (pm != null && !pm.isIgnoringBatteryOptimizations(getPackageName())) {
            try {
                Uri batteryUri = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, batteryUri);
                startActivity(intent);
            } catch (Exception e) {
                Log.w("BATTERY", "Sin excepción de batería", e);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            NotificationManager manager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // From API 34, full-screen intents need a separate user grant.
            if (manager != null && !manager.canUseFullScreenIntent()) {
                try {
                    Uri uri = Uri.parse("package:" + getPackageName());
                    Intent intent =
                            new Intent(android.provider.Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.w("FSI", "Sin ajuste pantalla completa", e);
                }
            }
        }
        // MainActivityStopRunnable(3) runs on a new background thread, off the main thread.
        MainActivityStopRunnable databaseStartup = new MainActivityStopRunnable(this, 3);
        new Thread(databaseStartup).start();

        // Two periodic jobs with fixed unique names: DailyBackupWorker every 24 hours and
        // HourlyBackupWorker every hour.
        PeriodicWork dailyBackupRequest =
                new PeriodicWorkBuilder(DailyBackupWorker.class, 24L).build();
        WorkScheduler.getInstance(this).enqueueUnique("DailyBackupWork", dailyBackupRequest);

        PeriodicWork hourlyBackupRequest =
                new PeriodicWorkBuilder(HourlyBackupWorker.class, 1L).build();
        WorkScheduler.getInstance(this).enqueueUnique("HourlyBackupWork", hourlyBackupRequest);

        android.util.Log.i("MainActivity",
                "⏰ Sistemas de respaldo automático (Diario y Horario) activos.");

        // By this point webView exists, so a token URL is evaluated at once. The script checks for
        // window.handleGoogleAuthResponse first, so it does nothing if the page has not defined it
        // yet.
        handleDeepLink(getIntent());

        // MainActivityStopRunnable(4) runs on the main thread 600 ms after creation.
        new Handler(Looper.getMainLooper()).postDelayed(new MainActivityStopRunnable(this, 4), 600);

        // The back-press callback is tied to this activity's lifecycle and is removed when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(new BackPressCallback(this), this);
    }

    /**
     * Handles later intents delivered to the running activity. setIntent makes getIntent return
     * the new intent. Deep links are checked first, then alarm launches. Unlike onCreate, the
     * FROM_ALARM extra is left on the intent.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleDeepLink(intent);

        if (intent.getBooleanExtra("FROM_ALARM", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                LockScreenHelper.showWhenLocked(this);
                LockScreenHelper.turnScreenOn(this);
            } else {
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            handleAlarmIntent(intent);
        }
    }

    /**
     * Speaks text saved in "pending_speech" while no activity existed, but only if TTS is ready;
     * otherwise onInit does it. The key is removed once handed to hablar. The upcoming
     * notifications are then refreshed, within the 6-second throttle.
     */
    @Override
    public final void onResume() {
        super.onResume();
        SharedPreferences prefs = getSharedPreferences("bipolarcare_prefs", MODE_PRIVATE);
        String pendingAlarmText = prefs.getString("pending_speech", null);

        if (pendingAlarmText != null && ttsReady) {
            String lang = prefs.getString("selected_lang", "es");
            hablar(pendingAlarmText, true, lang);

            prefs.edit().remove("pending_speech").apply();
        }

        updateUpcomingAlarmStatic(this);
    }

    /**
     * instanceRef is cleared first, so static callers from now on take their fallback paths.
     * Speech stops and the overlay is cleared, but notifications stay (forceStop false). The
     * bridge executor and the TTS engine are then shut down.
     */
    @Override
    public final void onDestroy() {
        instanceRef = null;

        stopAlarmSpeech(true, false);
        if (bridgeExecutor != null) {
            bridgeExecutor.shutdown();
        }

        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        super.onDestroy();
    }

    public boolean isAlarmStopping() {
        return alarmStopping;
    }

    /**
     * Stops everything, clears the screen and cancels all notifications.
     */
    public void stopAlarmSpeech() {
        stopAlarmSpeech(true);
    }

    /**
     * forceStop is always true here, so every call cancels all notifications.
     */
    public void stopAlarmSpeech(boolean clearScreen) {
        stopAlarmSpeech(clearScreen, true);
    }

    /**
     * Full stop sequence. The flag is set first, so concurrent playAlarmSoundStatic calls back
     * off. Queued speech is then dropped, the worker interrupted and the engine flushed, sound and
     * vibration stopped, and the saved alarm volume restored. forceStop cancels all of the app's
     * notifications, including the ongoing upcoming ones, and schedules
     * MainActivityStopRunnable(0) after 1000 ms. clearScreen posts MainActivityStopRunnable(1) to
     * the WebView.
     */
    public void stopAlarmSpeech(boolean clearScreen, boolean forceStop) {

        alarmStopping = true;

        pendingSpeechByNotifId.clear();

        stoppedSpeechByNotifId.clear();
        Log.d("ALARM_STOP", "🛑 Comando de parada ejecutado (clearNotif=" + forceStop + ")");

        if (speechThread != null) {
            try {
                speechThread.interrupt();
            } catch (Exception ignored) {
            }
            speechThread = null;
        }

        if (textToSpeech != null) {
            try {
                textToSpeech.stop();
                // Speaking an empty utterance with QUEUE_FLUSH replaces anything still queued in
                // the engine after stop().
                textToSpeech.speak("", TextToSpeech.QUEUE_FLUSH, null, "STOP_SILENCE");
            } catch (Exception ignored) {
            }
        }

        stopAlarmSound();
        cancelAllVibrations(this);

        try {
            android.media.AudioManager audioManager =
                    (android.media.AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The volume is restored only when playAlarmSound saved one. Resetting to -1 lets the
            // next alarm record the user's level again.
            if (audioManager != null && userAlarmVolume >= 0) {
                audioManager.setStreamVolume(android.media.AudioManager.STREAM_ALARM, userAlarmVolume, 0);
                userAlarmVolume = -1;
            }
        } catch (Exception e) {
            android.util.Log.e("ALARM_STOP", "Error restoring volume", e);
        }

        if (forceStop) {
            NotificationManager manager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancelAll();
                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new MainActivityStopRunnable(this, 0),
                        1000);
            }
        }
        if (clearScreen && this.webView != null) {
            this.webView.post(new MainActivityStopRunnable(this, 1));
        }
    }

    /**
     * Queues a combined text for speech in the saved language. Parentheses and "|@|" become
     * spaces. The key is the hash of the cleaned text, so the same text queued twice leaves one
     * entry.
     */
    public void startMultiAlarmSpeech(String fullText) {
        if (fullText == null || fullText.isEmpty()) {
            return;
        }
        String lang = getSharedPreferences("bipolarcare_prefs", MODE_PRIVATE).getString(
                "selected_lang", "es");
        String cleanText =
                fullText.replace("(", " ").replace(")", " ").replace("|@|", " ");
        int notifId = cleanText.hashCode();
        pendingSpeechByNotifId.put(notifId, cleanText);
        startSpeechThread(lang);
    }

    /**
     * On success, the device locale is tried first and es-ES used when it lacks data or support.
     * The progress listener is attached and the rate set to 0.8. ttsReady is set before the queues
     * are drained, so the hablar and startSpeechThread calls below do not defer again. On failure
     * nothing is set, and hablar keeps deferring.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            if (textToSpeech != null) {
                int result = textToSpeech.setLanguage(Locale.getDefault());
                if (result == TextToSpeech.LANG_MISSING_DATA ||
                        result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    textToSpeech.setLanguage(new Locale("es", "ES"));
                }
                textToSpeech.setOnUtteranceProgressListener(new SpeechProgressListener(this));
                ttsReady = true;
                textToSpeech.setSpeechRate(0.8f);
                android.util.Log.d("TTS", "✅ TTS inicializado y listo");
                if (!pendingSpeechByNotifId.isEmpty()) {
                    String defaultLang =
                            getSharedPreferences("bipolarcare_prefs", MODE_PRIVATE).getString(
                                    "selected_lang", "es");
                    startSpeechThread(defaultLang);
                }
                // Replays text deferred by speakAlarmStatic while no activity existed, then
                // removes it so onResume does not speak it again.
                SharedPreferences prefs = getSharedPreferences("bipolarcare_prefs", MODE_PRIVATE);
                String pendingAlarmText = prefs.getString("pending_speech", null);
                if (pendingAlarmText != null) {
                    String lang = prefs.getString("selected_lang", "es");
                    hablar(pendingAlarmText, true, lang);
                    prefs.edit().remove("pending_speech").apply();
                }
            }
        }
    }

    /**
     * Plays the looping alarm through the activity's MediaPlayer and starts a one-shot vibration.
     * It returns at once if already playing. A paused player that still exists is simply
     * restarted. Errors are logged, and playback then stays off.
     */
    public void playAlarmSound() {
        if (alarmPlayer != null && alarmPlayer.isPlaying()) {
            return;
        }
        try {
            android.media.AudioManager audioManager =
                    (android.media.AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Records the user's alarm volume only once per alarm, so stopAlarmSpeech can restore
            // it.
            if (audioManager != null && userAlarmVolume < 0) {
                userAlarmVolume = audioManager.getStreamVolume(android.media.AudioManager.STREAM_ALARM);
            }
            android.net.Uri alarmUri =
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (alarmUri == null) {
                alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
            // Audio attributes must be set before prepare. prepare runs synchronously here, which
            // works for a local ringtone uri.
            if (alarmPlayer == null) {
                alarmPlayer = new MediaPlayer();
                alarmPlayer.setDataSource(getApplicationContext(), alarmUri);
                alarmPlayer.setAudioAttributes(
                        new android.media.AudioAttributes.Builder().setUsage(
                                        android.media.AudioAttributes.USAGE_ALARM)
                                .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .build());
                alarmPlayer.setLooping(true);
                alarmPlayer.setVolume(1.0f, 1.0f);
                alarmPlayer.prepare();
            }
            alarmPlayer.start();

            android.os.Vibrator vibrator = (android.os.Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // Vibrate 1 s, pause 0.5 s, vibrate 1 s. The final 500 ms is an off period, and
                // the pattern does not repeat.
                long[] pattern = {0L, 1000L, 500L, 1000L, 500L};
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(NotificationChannels.createVibrationWaveform(pattern));
                } else {
                    vibrator.vibrate(pattern, -1);
                }
                alarmVibrator = vibrator;

            }
        } catch (Exception e) {
            Log.e("ALARM_SOUND", "Error playing alarm", e);
        }
    }

    /**
     * Stops and releases the player. It is nulled even when stop or release throws, so the next
     * playAlarmSound builds a fresh one. Both the system vibrator and the static vibrator are
     * cancelled, and the static reference is kept.
     */
    public void stopAlarmSound() {
        if (alarmPlayer != null) {
            try {
                if (alarmPlayer.isPlaying()) {
                    alarmPlayer.stop();
                }
                alarmPlayer.release();
            } catch (Exception e) {
                Log.e("ALARM", "Error stopping", e);
            }
            alarmPlayer = null;
        }
        try {
            android.os.Vibrator vibrator =
                    (android.os.Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            Log.d("ALARM_STOP",
                    "🔍 Intentando cancelar vibración... v=" + (vibrator != null));

            if (vibrator != null) {
                vibrator.cancel();
                Log.d("ALARM_STOP", "📳 Vibración de hardware cancelada en MainActivity");
            }

            if (alarmVibrator != null) {
                alarmVibrator.cancel();
                Log.d("ALARM_STOP", "📳 Vibración de hardware cancelada (staticVibrator)");
            }
        } catch (Exception e) {
            Log.e("ALARM", "Error stopping vibrator", e);
        }
    }

    /**
     * Handles purchase updates. Only response code 0 with a non-null list is processed. A raw
     * purchaseState of 4 maps to 2, and any other value, including a missing one (default 1), maps
     * to 1. Only state-1 purchases whose "acknowledged" flag is present and false are acknowledged
     * through billingFlowManager, using the "token" value or else "purchaseToken".
     */
    public void onPurchasesUpdated(BillingOutcome billingResult,
                                   List<Purchase> purchases) {
        if (billingResult.responseCode != 0 || purchases == null) {
            return;
        }

        for (Purchase purchase : purchases) {
            JSONObject purchaseJson = purchase.c;
            JSONObject properties = purchase.c;
            int state = purchaseJson.optInt("purchaseState", 1);
            int purchaseState;

            if (state == 4) {
                purchaseState = 2;
            } else {
                purchaseState = 1;
            }

            if (purchaseState == 1) {
                if (!properties.optBoolean("acknowledged", true)) {
                    String token = properties.optString("token",
                            properties.optString("purchaseToken"));
                    if (token != null) {
                        AcknowledgeRequest acknowledgePurchaseParams = new AcknowledgeRequest();
                        acknowledgePurchaseParams.purchaseToken = token;

                        PurchaseCallbacks listener = new PurchaseCallbacks(this);
                        this.billingFlowManager.acknowledge(acknowledgePurchaseParams,
                                listener);

                    } else {
                        SharedHandler.fail("Purchase token must be set");
                        return;
                    }
                }
            }
        }
    }

    /**
     * Starts a purchase for planId. It finds the matching product, takes the first subscription
     * offer's token, wraps the product in a single validated ProductFlowParams and launches the
     * billing flow for this activity. A missing product is logged, and a product without
     * subscription offers returns silently.
     */
    public void iniciarPago(String planId) {

        ProductInfo product = null;

        for (ProductInfo itemProduct : productDetailsList) {
            if (itemProduct.productId.equals(planId)) {
                product = itemProduct;
                break;
            }
        }
        if (product == null) {
            android.util.Log.e("BILLING", "Producto no encontrado: " + planId);
            return;
        }
        List subOffers = product.subscriptionOffers;
        if (subOffers == null || subOffers.isEmpty()) {
            return;
        }
        String offerToken = ((SubscriptionOffer) subOffers.get(0)).offerToken;

        NotificationBigTextStyle productParamsBuilder = new NotificationBigTextStyle(6, false);

        productParamsBuilder.subject = product;
        // A one-time offer token is stored first. A non-empty subscription offer token then
        // overwrites it.
        if (product.getOneTimeOffer() != null) {
            String oneTimeOfferToken = product.getOneTimeOffer().offerToken;
            if (oneTimeOfferToken != null) {
                productParamsBuilder.text = oneTimeOfferToken;
            }
        }
        if (!TextUtils.isEmpty(offerToken)) {
            productParamsBuilder.text = offerToken;
            if (((ProductInfo) productParamsBuilder.subject).subscriptionOffers !=
                    null && offerToken == null) {
                SharedHandler.failRequired("offerToken is required for constructing ProductDetailsParams for subscriptions.");
                return;
            }

            ProductFlowParams productParams = new ProductFlowParams(productParamsBuilder);
            ArrayList<ProductFlowParams> singleParams = new ArrayList<>(1);
            singleParams.add(Objects.requireNonNull(productParams));
            List<ProductFlowParams> immutableParams = Collections.unmodifiableList(singleParams);

            final ArrayList<ProductFlowParams> productParamsList = new ArrayList<>(immutableParams);
            boolean isListEmpty = productParamsList.isEmpty();
            if (!isListEmpty) {
                productParamsList.forEach(new ProductParamsValidator());
                FlowRequest flowRequest = new FlowRequest();
                // Marks whether the product JSON carries a non-empty "packageName".
                boolean hasPackageName = !isListEmpty &&
                        !productParamsList.get(0).product.json.optString(
                                "packageName").
                                isEmpty();
                flowRequest.hasPackageName = hasPackageName;
                boolean isLegacyApi = !TextUtils.isEmpty(null) || !TextUtils.isEmpty(null);
                boolean containsPurchaseInfo = !TextUtils.isEmpty(null);
                if (isLegacyApi && containsPurchaseInfo) {
                    SharedHandler.fail("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                    return;
                }
                flowRequest.subscriptionUpdate = new SubscriptionUpdate();
                flowRequest.extraParams = new ArrayList<>();
                // The request gets its own copy of the list of product parameters.
                flowRequest.productParams = ListSnapshots.copyOf(productParamsList);
                billingFlowManager.launchFlow(this, flowRequest);

            } else {
                SharedHandler.fail("Details of the products must be provided.");
            }
        } else {
            SharedHandler.fail("offerToken can not be empty");
        }
    }

    /**
     * Forwards only URLs containing "access_token=" to the page. JSONObject.quote turns the URL
     * into an escaped string literal for the script. When the WebView does not exist yet, the URL
     * is kept in pendingDeepLink.
     */
    public final void handleDeepLink(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            String url = data.toString();

            if (url.contains("access_token=")) {
                android.util.Log.d("MainActivity", "🔑 Token detectado en Deep Link");
                if (webView != null) {
                    webView.evaluateJavascript("if(window.handleGoogleAuthResponse) { " +
                            "window.handleGoogleAuthResponse(" + JSONObject.quote(url) + "); }", null);
                } else {
                    pendingDeepLink = url;
                }
            }
        }
    }

    /**
     * Builds an OAuth authorization URL that returns the token directly (response_type=token) for
     * drive.file access. prompt=select_account always shows the account chooser. The redirect and
     * scope are URI-encoded, and the finished URL goes to a ScriptRunnable on the UI thread.
     */
    public void launchGoogleAuth() {
        String clientId =
                "YOUR_CLIENT_ID.apps.googleusercontent.com";
        String redirectUri = "https://reminders.example/assets/index.html";
        String scope = "https://www.googleapis.com/auth/drive.file";

        String url = "https://accounts.google.com/o/oauth2/v2/auth" +
                "?client_id=" + clientId +
                "&redirect_uri=" + Uri.encode(redirectUri) +
                "&response_type=token" +
                "&scope=" + Uri.encode(scope) +
                "&prompt=select_account";

        runOnUiThread(new ScriptRunnable(this, url, 0));
    }

    /**
     * Speaks text as a non-alarm message in the saved language, defaulting to "es".
     */
    public void hablar(String text) {
        hablar(text, false, getSharedPreferences("bipolarcare_prefs", MODE_PRIVATE).getString(
                "selected_lang", "es"));
    }

    /**
     * Decodes a Base64 PDF, optionally after a data-URL header, and saves it to Downloads. Without
     * a name it uses "Reporte_CortexSoma_" plus the current millis and ".pdf". Failures are only
     * logged, and nothing is shown to the user.
     */
    public void handleBase64Download(String base64Data, String fileName) {
        try {
            String cleanBase64 = base64Data;
            if (cleanBase64.contains(",")) {
                cleanBase64 =
                        cleanBase64.substring(cleanBase64.indexOf(",") + 1);
            }
            byte[] pdfAsBytes = android.util.Base64.decode(cleanBase64, android.util.Base64.DEFAULT);
            if (fileName == null) {
                fileName = "Reporte_CortexSoma_" + System.currentTimeMillis() + ".pdf";
            }
            Uri uri = null;
            // On API 29+ the file goes through a MediaStore Downloads insert with RELATIVE_PATH,
            // with no storage permission needed. A null insert result skips the write and the
            // follow-up notice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                android.content.ContentValues values = new android.content.ContentValues();
                values.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                values.put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH,
                        android.os.Environment.DIRECTORY_DOWNLOADS);
                uri = getContentResolver().insert(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                        values);
                if (uri != null) {
                    try (java.io.OutputStream os = getContentResolver().openOutputStream(uri)) {
                        if (os != null) os.write(pdfAsBytes);
                    }
                }
            } else {
                // Below API 29 the file is written straight into the public Downloads folder. It
                // is then exposed through a FileProvider uri whose authority is the package name
                // plus ".fileprovider".
                java.io.File downloadsDir =
                        android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
                java.io.File targetFile = new java.io.File(downloadsDir, fileName);
                try (java.io.FileOutputStream out = new java.io.FileOutputStream(targetFile)) {
                    out.write(pdfAsBytes);
                }
                uri = androidx.core.content.FileProvider.getUriForFile(this, getPackageName() + ".fileprovider",
                        targetFile);
            }
            if (uri != null) this.runOnUiThread(new DownloadReadyRunnable(this, fileName, uri, 1));
        } catch (Exception e) {
            android.util.Log.e("DOWNLOAD_ERROR", "Error al procesar descarga de PDF", e);
        }
    }

    /**
     * Saves text as a JSON file in Downloads by the same two storage paths as the PDF export,
     * creating the folder on older devices. getBytes uses the platform default charset, which is
     * UTF-8 on Android. Success posts a DownloadReadyRunnable, and a failure posts
     * MainActivityStopRunnable(2) on the UI thread.
     */
    public void saveJsonToDownloads(String jsonData, String fileName) {
        try {
            byte[] jsonBytes = jsonData.getBytes();
            Uri uri = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                android.content.ContentValues values = new android.content.ContentValues();
                values.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, "application/json");
                values.put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH,
                        android.os.Environment.DIRECTORY_DOWNLOADS);
                uri = getContentResolver().insert(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                        values);
                if (uri != null) {
                    try (java.io.OutputStream os = getContentResolver().openOutputStream(uri)) {
                        if (os != null) os.write(jsonBytes);
                    }
                }
            } else {

                java.io.File downloadsDir =
                        android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS);
                if (!downloadsDir.exists()) downloadsDir.mkdirs();
                java.io.File targetFile = new java.io.File(downloadsDir, fileName);
                try (java.io.FileOutputStream out = new java.io.FileOutputStream(targetFile)) {
                    out.write(jsonBytes);
                }
                uri = androidx.core.content.FileProvider.getUriForFile(this, getPackageName() + ".fileprovider",
                        targetFile);
            }

            if (uri != null) {
                this.runOnUiThread(new DownloadReadyRunnable(this, fileName, uri, 0));
            }
        } catch (Exception e) {
            android.util.Log.e("DOWNLOAD_ERROR", "Error saving JSON to downloads", e);
            this.runOnUiThread(new MainActivityStopRunnable(this, 2));
        }
    }

    /**
     * Posts the coordinates and street name to the UI thread, so the WebView is touched only from
     * the thread it requires. This lets any thread call it.
     */
    public void enviarCoordenadasAlHTML(double latitude, double longitude, String streetName) {
        this.runOnUiThread(new CoordinatesRunnable(this, streetName, latitude, longitude));
    }

    /**
     * Setting is_premium lifts the 90-day trial check that onCreate runs on the next launch.
     * desactivarPremium clears it again.
     */
    public void activarPremium() {
        SharedPreferences prefs = getSharedPreferences("bipolarcare_license", MODE_PRIVATE);
        prefs.edit().putBoolean("is_premium", true).apply();
    }

    public void desactivarPremium() {
        getSharedPreferences("bipolarcare_license", MODE_PRIVATE).edit().putBoolean("is_premium",
                false).apply();
    }

    /**
     * Stores the profile fields in the license preferences, where getDeveloperInfo reads them
     * back.
     */
    public void registrarUsuario(String nombre, String mail, String rut, String celular) {
        SharedPreferences prefs = getSharedPreferences("bipolarcare_license", MODE_PRIVATE);
        prefs.edit().putString("user_name", nombre).putString("user_email", mail).putString("user_rut",
                rut).putString("user_phone", celular).apply();
        Log.i("DEV_DATA",
                "Usuario registrado: " + mail + " | ID: " + prefs.getString("hw_id", "ERR"));
    }

    /**
     * Moves the stored install date only earlier, or sets it when none is stored. Example: with
     * 2000 saved, 1500 is stored and 2500 is ignored. Zero or negative values are ignored.
     */
    public void updateInstallDate(long timestamp) {
        if (timestamp > 0) {
            SharedPreferences prefs = getSharedPreferences("bipolarcare_license", MODE_PRIVATE);

            long currentSaved = prefs.getLong("install_date", 0);

            if (currentSaved == 0 || timestamp < currentSaved) {
                prefs.edit().putLong("install_date", timestamp).apply();
                Log.i("LICENSE", "Fecha de instalación actualizada/restaurada: " + timestamp);
            }
        }
    }

    /**
     * Maps a language code to a TTS locale, with "arn" and unknown codes using es-ES. If the
     * engine lacks the locale, it falls back to es-ES and "selected_lang" is left unchanged.
     * Otherwise the code is saved as "selected_lang", so every speech request also changes the
     * app's saved language. Does nothing until TTS is ready.
     */
    public void cambiarIdiomaVoz(String langCode) {

        if (!ttsReady || textToSpeech == null) {
            return;
        }
        Locale newLocale = switch (langCode) {
            case "en" -> new Locale("en", "US");
            case "pt" -> new Locale("pt", "BR");
            case "ru" -> new Locale("ru", "RU");
            case "fr" -> new Locale("fr", "FR");
            case "it" -> new Locale("it", "IT");
            case "de" -> new Locale("de", "DE");
            case "sr" -> new Locale("sr", "RS");
            case "arn" -> new Locale("es", "ES");
            default -> new Locale("es", "ES");
        };
        int result = textToSpeech.setLanguage(newLocale);
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            textToSpeech.setLanguage(new Locale("es", "ES"));
        } else {
            getSharedPreferences("bipolarcare_prefs", MODE_PRIVATE).edit().putString(
                    "selected_lang", langCode).apply();
            Log.i("TTS_LANG", "✅ Idioma cambiado a: " + langCode);
        }
    }

    /**
     * Returns the license and profile data as a JSON string. Missing strings read "N/A", the
     * install date reads 0 and premium reads false when never set.
     */
    public String getDeveloperInfo() {
        SharedPreferences prefs = getSharedPreferences("bipolarcare_license", MODE_PRIVATE);
        JSONObject data = new JSONObject();
        try {
            data.put("hw_id", prefs.getString("hw_id", "N/A"));
            data.put("name", prefs.getString("user_name", "N/A"));
            data.put("email", prefs.getString("user_email", "N/A"));
            data.put("rut", prefs.getString("user_rut", "N/A"));
            data.put("phone", prefs.getString("user_phone", "N/A"));
            data.put("install_date", prefs.getLong("install_date", 0));
            data.put("is_premium", prefs.getBoolean("is_premium", false));
        } catch (Exception e) {
            Log.e("DEV_INFO", "Error getting info", e);
        }
        return data.toString();
    }
}
