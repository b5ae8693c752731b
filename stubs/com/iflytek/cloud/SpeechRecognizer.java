package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the iFlytek speech recognizer, working as a device whose microphone heard what the
 * system property {@code dida.speech} says. A session started with
 * {@link #startListening(RecognizerListener)} reports, on the main thread: begin of speech, a
 * volume level, end of speech, then
 * <ul>
 * <li>with the setting: one last result holding the text, in the iat JSON layout
 * ({"sn":1,"ls":true,"ws":[{"cw":[{"w":text}]}]}) or as plain text when "result_type" is "plain";
 * if "asr_audio_path" is set, a short silent recording (WAV when "audio_format" is "wav", else raw
 * PCM) is written there first;</li>
 * <li>without it: nothing is heard, so no result and the error 10118 (no speech).</li>
 * </ul>
 * {@link #cancel()} drops a session that has not reported yet; {@link #stopListening()} only ends
 * the recording, the result still comes. Parameters are kept and readable.
 */
public class SpeechRecognizer {

    public static final String PROPERTY = "dida.speech";

    private static final int SAMPLE_RATE = 16000;
    private static final int RECORD_MILLIS = 500;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private final Map<String, String> lexicons = new LinkedHashMap<String, String>();
    private volatile boolean listening;
    private volatile boolean destroyed;

    private SpeechRecognizer(Context context) {
        this.context = context;
    }

    /**
     * Unlike the iFlytek SDK, which gives null when SpeechUtility.createUtility has not run first,
     * this stub always builds a recognizer and always posts onInit with SUCCESS to the main
     * thread.
     */
    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer(context);
        if (listener != null) {
            recognizer.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return recognizer;
    }

    public synchronized boolean setParameter(String key, String value) {
        if (key == null) {
            return false;
        }
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public synchronized String getParameter(String key) {
        return params.get(key);
    }

    public boolean isListening() {
        return listening;
    }

    public int startListening(final RecognizerListener listener) {
        if (destroyed) {
            return ErrorCode.ERROR_ENGINE_BUSY;
        }
        if (listener == null) {
            return ErrorCode.ERROR_INVALID_PARAM;
        }
        if (listening) {
            return ErrorCode.ERROR_ENGINE_BUSY;
        }
        listening = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
                String heard = System.getProperty(PROPERTY);
                boolean spoke = heard != null && !heard.trim().isEmpty();
                // The level is fixed (12 when the property is set, else 0) and the byte array is
                // always empty, unlike the SDK, which reports changing levels along with the
                // recorded audio.
                listener.onVolumeChanged(spoke ? 12 : 0, new byte[0]);
                listening = false;
                listener.onEndOfSpeech();
                if (!spoke) {
                    listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA));
                    return;
                }
                String text = heard.trim();
                writeRecording();
                listener.onResult(new RecognizerResult(format(text)), true);
            }
        });
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
        listening = false;
    }

    public void cancel() {
        listening = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public boolean destroy() {
        cancel();
        destroyed = true;
        return true;
    }

    /** Keeps the uploaded word list under its name; reports success on the main thread. */
    public int updateLexicon(final String name, String content, final LexiconListener listener) {
        if (name == null || content == null) {
            return ErrorCode.ERROR_INVALID_PARAM;
        }
        synchronized (lexicons) {
            lexicons.put(name, content);
        }
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLexiconUpdated(name, null);
                }
            });
        }
        return ErrorCode.SUCCESS;
    }

    /** The word list uploaded under a name, or null. */
    public String getLexicon(String name) {
        synchronized (lexicons) {
            return lexicons.get(name);
        }
    }

    private String format(String text) {
        if ("plain".equalsIgnoreCase(getParameter("result_type"))) {
            return text;
        }
        try {
            // The whole text becomes one word with sc, bg and ed fixed at 0 and sn at 1, where the
            // SDK splits speech into several ws entries.
            JSONObject word = new JSONObject().put("sc", 0).put("w", text);
            JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
            return new JSONObject()
                    .put("sn", 1)
                    .put("ls", true)
                    .put("bg", 0)
                    .put("ed", 0)
                    .put("ws", new JSONArray().put(ws))
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void writeRecording() {
        String path = getParameter("asr_audio_path");
        if (path == null || path.isEmpty()) {
            return;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Silence stands in for the recording the SDK would save: 16000 samples/s × 500 ms / 1000
        // × 2 bytes = 16000 zero bytes, after a 44-byte header in WAV mode.
        int dataBytes = SAMPLE_RATE * RECORD_MILLIS / 1000 * 2;
        boolean wav = "wav".equalsIgnoreCase(getParameter("audio_format"));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (wav) {
                out.write(wavHeader(dataBytes));
            }
            out.write(new byte[dataBytes]);
        } catch (IOException e) {
            // No recording to keep; the result still stands.
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // nothing to do
                }
            }
        }
    }

    /** RIFF header for 16 kHz, mono, 16-bit PCM. */
    private static byte[] wavHeader(int dataBytes) {
        byte[] h = new byte[44];
        putAscii(h, 0, "RIFF");
        putLE(h, 4, 36 + dataBytes, 4);
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putLE(h, 16, 16, 4);
        putLE(h, 20, 1, 2);
        putLE(h, 22, 1, 2);
        putLE(h, 24, SAMPLE_RATE, 4);
        putLE(h, 28, SAMPLE_RATE * 2, 4);
        putLE(h, 32, 2, 2);
        putLE(h, 34, 16, 2);
        putAscii(h, 36, "data");
        putLE(h, 40, dataBytes, 4);
        return h;
    }

    private static void putAscii(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    private static void putLE(byte[] b, int off, int value, int size) {
        for (int i = 0; i < size; i++) {
            b[off + i] = (byte) (value >>> (8 * i));
        }
    }
}
