/*
 * Checks two startup contracts under Robolectric, using AppTestBase's start(), request(),
 * readAll() and notificationManager(). The first starts MainActivity and checks several results.
 * The WebView's page must come from assets through the client's request interception, and the
 * Android bridge and three notification channels must exist. Both backup works must also be
 * enqueued. The second reads index.html and the Java sources under src/main/java as text, and
 * checks that the page and the Java code agree on the names they call across the bridge in each
 * direction.
 */
package com.galreto.bipolarecarepluss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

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

        // Interception must serve the loaded URL itself: it maps to assets/index.html, returned as
        // text/html with exactly the asset's bytes.
        WebResourceResponse page = web.getWebViewClient().shouldInterceptRequest(activity.webView, request(PAGE));
        assertEquals("text/html", page.getMimeType());
        assertArrayEquals(readAll(app.getAssets().open("index.html")), readAll(page.getData()));
        // The page is also served without the assets segment. An asset that does not exist gives
        // null, so the WebView loads the request normally. A different host is not served.
        assertNotNull(web.getWebViewClient().shouldInterceptRequest(activity.webView, request("https://reminders.example/index.html")));
        assertNull(web.getWebViewClient().shouldInterceptRequest(activity.webView, request("https://reminders.example/assets/none.js")));
        assertNull(web.getWebViewClient().shouldInterceptRequest(activity.webView, request("https://other.example/assets/index.html")));

        assertTrue(web.getJavascriptInterface("Android") instanceof WebAppInterface);
        for (String channel : new String[]{"alarm_channel_v11", "upcoming_channel", "download_channel_v3"}) {
            assertNotNull(channel, notificationManager().getNotificationChannel(channel));
        }
        // works is a LinkedHashMap, so keySet keeps insertion order and this string expects
        // DailyBackupWork to be enqueued before HourlyBackupWork.
        assertEquals("[DailyBackupWork, HourlyBackupWork]", WorkScheduler.getInstance(app).database.works.keySet().toString());
    }

    @Test
    public void pageNamesEveryBridgeMethodAndEveryFunctionJavaCalls() throws Exception {
        String page = new String(readAll(app.getAssets().open("index.html")), StandardCharsets.UTF_8);
        int bridged = 0;
        for (Method method : WebAppInterface.class.getDeclaredMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                bridged++;
                assertTrue(method.getName(), page.contains("Android." + method.getName() + "("));
            }
        }
        // Only @JavascriptInterface methods are counted; adding or removing a bridge method means
        // changing 18 here as well as calling it from the page.
        assertEquals(18, bridged);
        TreeSet<String> called = new TreeSet<>();
        // The path is relative to the working directory, so the test expects to run from the
        // project root.
        try (Stream<Path> files = Files.walk(new File("src/main/java").toPath())) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Takes the word between "window." and "(", so the text window.x( adds x; the
                // TreeSet drops names repeated across files.
                Matcher m = Pattern.compile("window\\.(\\w+)\\(").matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                while (m.find()) {
                    called.add(m.group(1));
                }
            }
        }
        // Seven distinct names; a new window call from Java must also be defined in the page as
        // "window.name = function".
        assertEquals(7, called.size());
        for (String function : called) {
            assertTrue(function, page.contains("window." + function + " = function"));
        }
    }
}
