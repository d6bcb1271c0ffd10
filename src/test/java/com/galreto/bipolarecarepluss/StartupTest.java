package com.galreto.bipolarecarepluss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import unnamed.WebAppInterface;
import unnamed.WorkScheduler;

@RunWith(RobolectricTestRunner.class)
public class StartupTest extends AppTestBase {
    static final String PAGE = "https://reminders.example/assets/index.html";

    @Test
    public void startLoadsThePageFromAssetsWithBridgeChannelsAndBackups() throws Exception {
        MainActivity activity = start();
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals(PAGE, web.getLastLoadedUrl());

        WebResourceResponse page = web.getWebViewClient().shouldInterceptRequest(activity.webView, request(PAGE));
        assertEquals("text/html", page.getMimeType());
        assertArrayEquals(readAll(app.getAssets().open("index.html")), readAll(page.getData()));
        assertNotNull(web.getWebViewClient().shouldInterceptRequest(activity.webView, request("https://reminders.example/index.html")));
        assertNull(web.getWebViewClient().shouldInterceptRequest(activity.webView, request("https://reminders.example/assets/none.js")));
        assertNull(web.getWebViewClient().shouldInterceptRequest(activity.webView, request("https://other.example/assets/index.html")));

        assertTrue(web.getJavascriptInterface("Android") instanceof WebAppInterface);
        for (String channel : new String[]{"alarm_channel_v11", "upcoming_channel", "download_channel_v3"}) {
            assertNotNull(channel, notificationManager().getNotificationChannel(channel));
        }
        assertEquals("[DailyBackupWork, HourlyBackupWork]", WorkScheduler.getInstance(app).database.works.keySet().toString());
    }
}
