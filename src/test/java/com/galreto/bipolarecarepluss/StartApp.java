/*
 * Launches MainActivity under Robolectric through the full setup, lets queued main-looper work
 * run, then prints what startup left behind: the URL loaded into the WebView, each notification
 * channel by id and name, the names of unique works in WorkScheduler's in-memory store, the number
 * of product details loaded and the premium flag. Nothing is asserted, so it never fails on these
 * values.
 */
package com.galreto.bipolarecarepluss;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.WorkScheduler;

/**
 * The app's start under Robolectric (not a test): launches MainActivity and prints what it did.
 * Run it with: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks startup posted to the main looper, so the printed state includes their
        // effects.
        ShadowLooper.idleMainLooper();
        System.out.println("WebView loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (NotificationChannel channel : manager.getNotificationChannels()) {
            System.out.println("Notification channel: " + channel.getId() + " (" + channel.getName() + ")");
        }
        System.out.println("Unique works enqueued: " + WorkScheduler.getInstance(activity).database.works.keySet());
        System.out.println("Plans: " + activity.productDetailsList.size() + ", premium: "
                + activity.getSharedPreferences("bipolarcare_license", Context.MODE_PRIVATE).getBoolean("is_premium", false));
    }
}
