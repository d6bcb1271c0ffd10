/*
 * Tests the activity's text-to-speech: page requests, alarm announcements and the helpers that
 * turn reminder text into spoken sentences. Speech requested before the engine is ready is held
 * until initTts, then spoken by a background thread that the tests join. Alarm speech raised with
 * no activity is added to the stored pending_speech value, joined with " | ", and the phone
 * vibrates. The next start speaks that value as one utterance and clears it. The formatting tests
 * fix exact strings, spacing included, for several languages and an unknown code.
 */
package com.galreto.bipolarecarepluss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import unnamed.SpeechProgressListener;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest extends AppTestBase {


    @Test
    public void thePageSpeaksSentencesInOrderOnceTtsIsReady() throws Exception {
        MainActivity activity = start();
        bridge(activity).hablar("Hola. ¿Cómo estás? Bien");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds of idling with no TTS init prove nothing is spoken before the engine is
        // ready.
        assertTrue(shadowOf(activity.textToSpeech).getSpokenTextList().isEmpty());

        initTts(activity);
        assertTrue(shadowOf(activity.textToSpeech).getUtteranceProgressListener() instanceof SpeechProgressListener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.speechThread.join(2000);
        // The text is split after each sentence-ending mark and spoken in order, each piece
        // keeping its punctuation; the unterminated last piece is spoken too.
        assertEquals(List.of("Hola.", "¿Cómo estás?", "Bien"), shadowOf(activity.textToSpeech).getSpokenTextList());
    }

    @Test
    public void alarmSpeechWithTheActivitySpeaksEachQueuedTextOnce() throws Exception {
        MainActivity activity = start();
        initTts(activity);
        MainActivity.speakAlarmStatic(app, 7, "Es hora de tomar tu Ibuprofeno (2_u)|@|x", "es");
        activity.speechThread.join(2000);

        // Parentheses, the underscore and the |@| marker each become one space, which leaves the
        // double spaces next to the dose.
        assertEquals(List.of("Es hora de tomar tu Ibuprofeno  2 u  x"), shadowOf(activity.textToSpeech).getSpokenTextList());
        // Once spoken, the entry for that notification id is removed.
        assertTrue(activity.pendingSpeechByNotifId.isEmpty());
    }

    @Test
    public void alarmSpeechWithoutTheActivityRingsAndWaitsForTheNextStart() throws Exception {
        MainActivity.speakAlarmStatic(app, 1, "Primera alarma", "es");
        MainActivity.speakAlarmStatic(app, 2, "Segunda alarma", "es");
        assertEquals("Primera alarma | Segunda alarma", prefs("bipolarcare_prefs").getString("pending_speech", null));
        // Waits 0 ms, vibrates 1000 ms, pauses 500 ms, vibrates 1000 ms.
        assertArrayEquals(new long[]{0, 1000, 500, 1000}, shadowOf(MainActivity.alarmVibrator).getPattern());

        MainActivity activity = start();
        initTts(activity);
        activity.speechThread.join(2000);
        // Both queued texts are spoken as one joined utterance, not two.
        assertEquals(List.of("Primera alarma | Segunda alarma"), shadowOf(activity.textToSpeech).getSpokenTextList());
        assertNull(prefs("bipolarcare_prefs").getString("pending_speech", null));
    }

    @Test
    public void stopSpeechFromThePageStopsEverythingAndClosesTheOverlay() throws Exception {
        MainActivity activity = start();
        initTts(activity);
        // Fills a pending entry and posts an upcoming notification, so the stop can be seen to
        // clear both.
        activity.pendingSpeechByNotifId.put(3, "Pendiente");
        MainActivity.showUpcomingNotification(app, notificationManager(), new org.json.JSONObject().put("text", "x"), "Task", 997, "es");

        bridge(activity).detenerVoz();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertTrue(activity.alarmStopping);
        assertTrue(activity.pendingSpeechByNotifId.isEmpty());
        assertEquals("", shadowOf(activity.textToSpeech).getLastSpokenText());
        assertEquals(0, shadowOf(notificationManager()).size());
        assertEquals("if(window.closeAlarmOverlay){ window.closeAlarmOverlay(); }", shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void theVoiceLanguageIsSetAndStoredOnlyWhenSupported() {
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en", "US"));
        MainActivity activity = start();
        initTts(activity);

        bridge(activity).cambiarIdiomaVoz("en");
        // "en" maps to the en-US locale, which was made available above, and the choice is stored.
        assertEquals(new Locale("en", "US"), shadowOf(activity.textToSpeech).getCurrentLanguage());
        assertEquals("en", prefs("bipolarcare_prefs").getString("selected_lang", null));

        bridge(activity).cambiarIdiomaVoz("ru");
        // "ru" was not made available, so the voice falls back to es-ES and the stored language
        // stays "en".
        assertEquals(new Locale("es", "ES"), shadowOf(activity.textToSpeech).getCurrentLanguage());
        assertEquals("en", prefs("bipolarcare_prefs").getString("selected_lang", null));
    }

    @Test
    public void spanishSpeechNamesTheTypeDoseAndTime() {
        // 01:00 is read "a la una en punto" and a dose of 1 as "una unidad".
        assertEquals("Es hora de tomar tu Ibuprofeno a la una en punto una unidad", MainActivity.buildFinalSpeech("Ibuprofeno (1 u)", "01:00", false, "es"));
        assertEquals("Confirmación de toma: Litio a las 8 horas con 30 minutos 2,5 unidades. "
                        + "Confirmación de cita médica con Dr. Soto a las 9 en punto. "
                        + "Confirmación de retiro en farmacia para Receta a las 8 horas con 30 minutos. "
                        + "Es hora de finalizar tu tarea Caminar (fin) a las 8 horas con 30 minutos",
                MainActivity.buildFinalSpeech("1_MED|Litio (2,5 u)\n2_APT|Dr. Soto (09:00)|@|Consulta\n3_PHR|Receta\n4_TSK|Caminar (fin)", "08:30", true, "es"));
        // For "arn" the half dose is read with the Spanish words.
        assertEquals(" media unidad", MainActivity.formatDoseForSpeech(0.5, "arn"));
        assertEquals(" una unidad y media", MainActivity.formatDoseForSpeech(1.5, "es"));
        // A null time adds no time phrase, and a null language gives Spanish wording.
        assertEquals("Es hora de tu tarea Leer", MainActivity.buildFinalSpeech("4_TSK|Leer", null, false, null));
    }

    @Test
    public void englishSpeechUsesPlainHoursAndUnits() {
        // A line without a prefix is read as medication, and 0.5 becomes "half unit".
        assertEquals("It's time to take your Aspirin at 8 o'clock half unit. It's time for your pharmacy pickup for Pills at 8 o'clock",
                MainActivity.buildFinalSpeech("Aspirin (0.5 u)\n3_PHR|Pills", "08:00", false, "en"));
        // Non-zero English minutes are read as a second number after the hour.
        assertEquals(" at 7 15", MainActivity.formatTimeForSpeech("07:15", "en"));
        assertEquals(" 2.5 units", MainActivity.formatDoseForSpeech(2.5, "en"));
    }

    @Test
    public void portugueseAndItalianChooseTheArticleByTheHour() {
        // Portuguese uses "à" for hour 1 and "às" for 10; Italian uses "all'" for hour 1 and
        // "alle" for 13.
        assertEquals(" à 1 horas em punto", MainActivity.formatTimeForSpeech("01:00", "pt"));
        assertEquals(" às 10 horas e 5 minutos", MainActivity.formatTimeForSpeech("10:05", "pt"));
        assertEquals(" all' 1 in punto", MainActivity.formatTimeForSpeech("01:00", "it"));
        assertEquals(" alle 13 e 20 minuti", MainActivity.formatTimeForSpeech("13:20", "it"));
    }

    @Test
    public void anUnknownLanguageGetsSpanishPrefixesAndRawValues() {
        // An unknown code keeps the Spanish prefix but leaves the time and dose as raw strings
        // with no unit word.
        assertEquals("Es hora de tomar tu Litio 08:00 2.5", MainActivity.buildFinalSpeech("Litio (2.5 u)", "08:00", false, "xx"));
        // A time not in HH:MM form is passed through after a leading space.
        assertEquals(" 8h", MainActivity.formatTimeForSpeech("8h", "es"));
    }
}
