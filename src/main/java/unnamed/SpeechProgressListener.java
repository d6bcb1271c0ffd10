/*
 * Takes the TTS engine's callbacks for each utterance and writes them to the log under the TTS
 * tag. The activity is kept only so that onDone can read its pendingSpeechByNotifId map.
 */
package unnamed;

import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.galreto.bipolarecarepluss.MainActivity;

/**
 * Follows the utterances: logs each start and end, and an error that ends alarm speech.
 */
public final class SpeechProgressListener extends UtteranceProgressListener {
    public final MainActivity activity;

    public SpeechProgressListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStart(String utteranceId) {
        Log.d("TTS", "▶️ " + utteranceId);
    }

    @Override
    public final void onDone(String utteranceId) {
        // The count is added only when the map holds entries, so an utterance that ends with
        // nothing waiting logs just its id.
        Log.d("TTS", "⏹️ " + utteranceId + (activity.pendingSpeechByNotifId.isEmpty() ? "" : ", pendientes: " + activity.pendingSpeechByNotifId.size()));
    }

    @Override
    public final void onError(String utteranceId) {
        Log.e("TTS", "❌ " + utteranceId);
    }
}
