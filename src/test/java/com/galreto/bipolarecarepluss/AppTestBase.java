/*
 * JUnit runs resetStatics before every test in a subclass. It first drops the database singleton,
 * then nulls or empties every static field the app reads, so each test starts as a fresh process
 * would. The helpers give tests the started activity, its page bridge, finished TTS setup, shared
 * preferences, the notification manager and minimal web requests.
 */
package com.galreto.bipolarecarepluss;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.webkit.WebResourceRequest;

import com.android.vending.billing.PlayBillingService;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

import unnamed.DatabaseOpenHelper;
import unnamed.WebAppInterface;
import unnamed.WorkScheduler;

/**
 * Clears the app's static state between tests (Robolectric keeps app classes loaded) and holds
 * the tests' shared helpers.
 */
public abstract class AppTestBase {
    /**
     * The Robolectric application, fetched again in each resetStatics.
     */
    public Context app;

    @Before
    public void resetStatics() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The database goes first, so its file is closed before the next test's activity opens it
        // again.
        dropDatabaseInstance();
        WorkScheduler.instance = null;
        MainActivity.instanceRef = null;
        MainActivity.lastAlarmUpdateTime = 0;
        MainActivity.alarmVibrator = null;
        MainActivity.alarmRingtone = null;
        NotificationReceiver.lastAlarmTime = "";
        NotificationReceiver.lastAlarmType = "Medication";
        NotificationReceiver.lastAlarmMillis = 0;
        // The receiver's grouping fields are all reset because AlarmsTest reads pendingMessages
        // and lastAlarmType directly.
        NotificationReceiver.pendingMessages.setLength(0);
        NotificationReceiver.pendingNotificationRunnable = null;
        NotificationReceiver.stopRequested.set(false);
        NotificationReceiver.pendingResult = null;
        NotificationReceiver.wakeLock = null;
        // The billing service keeps owned purchases and its listener statically, so without this a
        // test would see earlier purchases.
        PlayBillingService.owned.clear();
        PlayBillingService.listener = null;
    }

    /**
     * Closes the shared AppDatabase and forgets it, so the next getDatabase opens the file again.
     */
    public static void dropDatabaseInstance() throws Exception {
        // INSTANCE is private and reached by reflection, so renaming that field breaks every test
        // that extends this class.
        Field instance = AppDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        AppDatabase db = (AppDatabase) instance.get(null);
        if (db != null) {
            ((DatabaseOpenHelper) db.getOpenHelper()).helper.close();
        }
        // Set to null even when it already was.
        instance.set(null, null);
    }

    public ActivityController<MainActivity> startController() {
        // setup runs create, start, post-create, resume and visible, so everything onCreate starts
        // has already happened.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public MainActivity start() {
        return startController().get();
    }

    /**
     * What the TTS service does once bound; Robolectric's TextToSpeech does not.
     */
    public static void initTts(MainActivity activity) {
        // Calling the stored listener with SUCCESS lets the activity finish setting up speech,
        // which the spoken-text test needs.
        shadowOf(activity.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    /**
     * Forgets the activities started so far (the settings screens onCreate opens).
     */
    public static void drainStartedActivities(MainActivity activity) {
        // Each call removes one started activity and returns null once none are left; the loop
        // body is empty because the call itself does the work.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    public static WebAppInterface bridge(MainActivity activity) {
        // The bridge is found under the name Android, which the activity registered it with.
        return (WebAppInterface) shadowOf(activity.webView).getJavascriptInterface("Android");
    }

    public SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static byte[] readAll(InputStream in) throws IOException {
        // Both streams are closed even when reading fails, and transferTo copies until the end of
        // the stream.
        try (InputStream stream = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            stream.transferTo(out);
            return out.toByteArray();
        }
    }

    public static WebResourceRequest request(String url) {
        // A GET request for the main frame with no headers, for code that takes a
        // WebResourceRequest.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
