/*
 * Checks the page bridge's file features under Robolectric: saving a base64 PDF or a JSON backup
 * to the shared Downloads collection, sharing a PDF through a chooser, and passing a picked file
 * back to the page. Each save test first registers a capture stream on the shadow content
 * resolver. It then calls the bridge and idles the main looper so posted notifications, toasts and
 * JavaScript callbacks run. The helpers assume the first insert gets row id 1 and is the first
 * insert statement recorded.
 */
package com.galreto.bipolarecarepluss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class FilesTest extends AppTestBase {
    /**
     * Every save and share test compares against these bytes; BASE64 holds the same bytes without
     * line breaks, the form the page hands to the bridge.
     */
    static final byte[] PDF = "%PDF-1.4 reporte".getBytes(StandardCharsets.UTF_8);
    static final String BASE64 = Base64.encodeToString(PDF, Base64.NO_WRAP);

    /**
     * Registers a capture stream for Downloads item 1, the URI the shadow resolver gives the first
     * insert. It must run before the bridge call, or the written bytes reach no registered stream
     * and there is nothing to compare.
     */
    ByteArrayOutputStream nextDownload(MainActivity activity) {
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "1"), written);
        return written;
    }

    /**
     * Reads the values of the first insert, so within one test it describes the first file saved,
     * not the latest.
     */
    ContentValues lastInsert(MainActivity activity) {
        return shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
    }

    @Test
    public void thePdfReportGoesToDownloadsWithANotificationThatOpensIt() {
        // Storing English before start selects the English notification title and text checked
        // below.
        prefs("bipolarcare_prefs").edit().putString("selected_lang", "en").commit();
        MainActivity activity = start();
        ByteArrayOutputStream written = nextDownload(activity);

        // Passing a data URL here and bare base64 in the next test shows the bridge accepts both
        // forms.
        bridge(activity).descargarPdf("data:application/pdf;base64," + BASE64, "Reporte.pdf");
        ShadowLooper.idleMainLooper();

        assertArrayEquals(PDF, written.toByteArray());
        assertEquals("application/pdf", lastInsert(activity).getAsString(MediaStore.MediaColumns.MIME_TYPE));
        Notification n = shadowOf(notificationManager()).getAllNotifications().get(0);
        assertEquals("download_channel_v3", n.getChannelId());
        assertEquals("✅ Clinical Report Ready", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tap to open: Reporte.pdf", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The notification opens the same Downloads row the capture stream was registered for, so
        // tapping it shows the saved file.
        assertEquals("content://media/external/downloads/1", open.getDataString());
        assertEquals("if(window.onFileSaved){ window.onFileSaved(\"Reporte.pdf\"); }", shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void aReportWithoutANameGetsATimestampedName() {
        MainActivity activity = start();
        ByteArrayOutputStream written = nextDownload(activity);
        // A null name makes the bridge build one; the regex fixes the prefix, a run of digits and
        // the .pdf suffix, not the number itself.
        bridge(activity).descargarPdf(BASE64, null);

        assertArrayEquals(PDF, written.toByteArray());
        assertTrue(lastInsert(activity).getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("Reporte_CortexSoma_\\d+\\.pdf"));
    }

    @Test
    public void theJsonBackupIsExportedOrTheUserIsToldItFailed() {
        MainActivity activity = start();
        ByteArrayOutputStream written = nextDownload(activity);
        bridge(activity).guardarRespaldo("{\"meds\":[]}", "respaldo.json");
        ShadowLooper.idleMainLooper();
        assertEquals("{\"meds\":[]}", written.toString());
        assertEquals("application/json", lastInsert(activity).getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("✅ Respaldo guardado en Descargas: respaldo.json", ShadowToast.getTextOfLatestToast());

        // A null body must make the save fail and replace the success toast with the failure one.
        bridge(activity).guardarRespaldo(null, "respaldo.json");
        ShadowLooper.idleMainLooper();
        assertEquals("❌ No se pudo guardar el respaldo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingTheReportStartsAChooserWithTheCachedPdf() throws Exception {
        prefs("bipolarcare_prefs").edit().putString("selected_lang", "pt").commit();
        MainActivity activity = start();
        // Clears activities launched during start, so the next started activity read below is the
        // chooser.
        drainStartedActivities(activity);

        bridge(activity).compartirPdf(BASE64, "Reporte.pdf", "medico@example.org");
        // Waiting on an empty task blocks until work already queued on the bridge's executor is
        // done, as long as that executor runs tasks in order. The looper idle then runs what that
        // work posted to the main thread.
        bridge(activity).executor.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Enviar relatório para...", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertEquals("Relatório Clínico - CortexSoma", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[]{"medico@example.org"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        // Reading the shared URI back through the resolver proves the cached file holds the
        // decoded PDF.
        assertArrayEquals(PDF, readAll(activity.getContentResolver().openInputStream(shared)));

        // The '#' is not a base64 character, so decoding fails and no chooser may be started.
        bridge(activity).compartirPdf("QUJD#A", "Malo.pdf", "");
        bridge(activity).executor.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPickedFileReachesThePageAndACancelledPickGivesNull() {
        MainActivity activity = start();
        AtomicReference<Uri[]> picked = new AtomicReference<>();
        ValueCallback<Uri[]> pageCallback = picked::set;
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, pageCallback, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return pickIntent; }
        });
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(pickIntent, started.intent);
        Uri file = Uri.parse("content://docs/historial.pdf");
        // A RESULT_OK with data must hand the page callback an array holding only that URI, then
        // clear the stored callback so it cannot be called twice.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked.get());
        assertNull(activity.fileChooserCallback);

        // The bridge's own picker answers through JavaScript, not a ValueCallback, and a cancelled
        // pick reaches the page as null.
        bridge(activity).seleccionarArchivo();
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("if(window.onFilePicked){ window.onFilePicked(null); }", shadowOf(activity.webView).getLastEvaluatedJavascript());
    }
}
