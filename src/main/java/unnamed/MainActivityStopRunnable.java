/*
 * Bundles several small MainActivity jobs in one Runnable. The mode chosen at construction picks
 * the job in run, and an unknown mode does nothing. The jobs that touch views, toasts or dialogs
 * need the main thread. speakPending blocks in sleep loops and runs on the alarm speech thread.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import com.galreto.bipolarecarepluss.AppDatabase;
import com.galreto.bipolarecarepluss.MainActivity;

import java.util.Map;

/**
 * One runnable for several of MainActivity's jobs; the mode picks which.
 */
public final class MainActivityStopRunnable implements Runnable {
    public final MainActivity activity;
    public final int mode;

    public MainActivityStopRunnable(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Re-posts the upcoming-alarm notifications after stopAlarmSpeech cancelled all, even
                // within the 6-second guard of the last refresh.
                MainActivity.lastAlarmUpdateTime = 0;
                MainActivity.updateUpcomingAlarmStatic(activity);
                break;
            case 1:
                if (activity.webView != null) {
                    activity.webView.evaluateJavascript("if(window.closeAlarmOverlay){ window.closeAlarmOverlay(); }", null);
                }
                break;
            case 2:
                Toast.makeText(activity, "❌ No se pudo guardar el respaldo", Toast.LENGTH_LONG).show();
                break;
            case 3:
                // Start-up work off the main thread: opens the database, creating or checking it.
                AppDatabase.getDatabase(activity).getWritableDatabase();
                break;
            case 4:
                runPendingPageWork();
                break;
            case 5:
                speakPending();
                break;
            case 6:
                showTrialExpired();
                break;
            case 9:
                activity.stopAlarmSpeech(true, false);
                break;
        }
    }

    public final void runPendingPageWork() {
        // With no WebView, the scripts and deep link stay pending for a later pass.
        if (activity.webView == null) {
            return;
        }
        // Scripts run in the order they were queued; the queue is cleared only after all have been
        // handed over.
        for (String script : activity.pendingScripts) {
            activity.webView.evaluateJavascript(script, null);
        }
        activity.pendingScripts.clear();
        String deepLink = activity.pendingDeepLink;
        // The field is cleared before the link is handled, so a later pass does not handle the
        // same link again.
        activity.pendingDeepLink = null;
        if (deepLink != null) {
            activity.handleDeepLink(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)));
        }
    }

    /**
     * The alarm speech thread: speaks each queued text once, until stopped or none is left.
     */
    public final void speakPending() {
        // Stops when the alarm is stopping, speech is not ready, the thread is interrupted, or no
        // text is left.
        while (!activity.alarmStopping && activity.ttsReady && !Thread.currentThread().isInterrupted()) {
            TextToSpeech tts = activity.textToSpeech;
            // Takes the first entry in the map's iteration order.
            Map.Entry<Integer, String> next = activity.pendingSpeechByNotifId.entrySet().stream().findFirst().orElse(null);
            if (tts == null || next == null) {
                return;
            }
            // Each text is removed before it is spoken, so it is spoken once even if the loop
            // starts over.
            activity.pendingSpeechByNotifId.remove(next.getKey());
            // QUEUE_ADD appends after any speech already playing, and the utterance id carries the
            // notification id.
            tts.speak(next.getValue(), TextToSpeech.QUEUE_ADD, null, "ALARM_" + next.getKey());
            try {
                // Polls every 200 ms until the speech ends, so texts do not overlap; a stop
                // request ends the wait early.
                while (tts.isSpeaking() && !activity.alarmStopping) {
                    Thread.sleep(200);
                }
            } catch (InterruptedException e) {
                // An interrupt ends the work at once without speaking the rest.
                return;
            }
        }
    }

    /**
     * The trial has expired: a dialog that only premium dismisses blocks the app and offers the
     * purchase of the first plan.
     */
    public final void showTrialExpired() {
        // setCancelable(false) keeps back presses and outside taps from closing the dialog; Salir
        // finishes the activity.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Periodo de prueba terminado")
                .setMessage("Tus 90 días de prueba han terminado. Activa un plan Premium para seguir usando la app.")
                .setCancelable(false)
                .setPositiveButton("Comprar", null)
                .setNegativeButton("Salir", (d, which) -> activity.finish())
                .create();
        // The click handler is set once the dialog is shown, replacing the default that would
        // dismiss it on any click, so Comprar closes it only for premium.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Premium is read on every click, so a purchase completed while the dialog is open
            // lets the next click close it.
            if (activity.getSharedPreferences("bipolarcare_license", 0).getBoolean("is_premium", false)) {
                dialog.dismiss();
            } else if (!activity.productDetailsList.isEmpty()) {
                activity.iniciarPago(activity.productDetailsList.get(0).productId);
            }
        }));
        dialog.show();
    }
}
