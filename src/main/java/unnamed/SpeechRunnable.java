/*
 * Runnable whose mode picks its job. Mode 0 looks up the live MainActivity and passes the stored
 * text, alarm flag and language to its hablar. Any other mode queues every chunk on the activity's
 * TextToSpeech. The two short constructors fill only the fields their mode reads and leave the
 * rest null.
 */
package unnamed;

import android.speech.tts.TextToSpeech;

import com.galreto.bipolarecarepluss.MainActivity;

/**
 * Mode 1 speaks the chunks in order; mode 0 tries hablar again once TTS may be ready.
 */
public final class SpeechRunnable implements Runnable {
    public final MainActivity activity;
    public final boolean isAlarm;
    public final String[] chunks;
    public final String text;
    public final String lang;
    public final int mode;

    public SpeechRunnable(MainActivity activity, boolean isAlarm, String[] chunks, int mode) {
        this(activity, isAlarm, chunks, null, null, mode);
    }

    public SpeechRunnable(String text, boolean isAlarm, String lang, int mode) {
        this(null, isAlarm, null, text, lang, mode);
    }

    public SpeechRunnable(MainActivity activity, boolean isAlarm, String[] chunks, String text, String lang, int mode) {
        this.activity = activity;
        this.isAlarm = isAlarm;
        this.chunks = chunks;
        this.text = text;
        this.lang = lang;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // Mode 0 uses getInstance because its constructor leaves the activity field null; with no
        // live instance the text is dropped.
        if (mode == 0) {
            MainActivity instance = MainActivity.getInstance();
            if (instance != null) {
                instance.hablar(text, isAlarm, lang);
            }
            return;
        }
        for (int i = 0; i < chunks.length; i++) {
            TextToSpeech tts = activity.textToSpeech;
            // Checked before each chunk, so a released engine, a stop request or an interrupt ends
            // the loop at the next chunk.
            if (tts == null || activity.alarmStopping || Thread.currentThread().isInterrupted()) {
                return;
            }
            // QUEUE_ADD places the chunk behind earlier utterances; the id carries the index, so
            // the third alarm chunk is ALARM_CHUNK_2.
            tts.speak(chunks[i], TextToSpeech.QUEUE_ADD, null, (isAlarm ? "ALARM_CHUNK_" : "CHUNK_") + i);
        }
    }
}
