/*
 * Stand-in for the iFlytek cloud dictation recognizer and the microphone. A run feeds it the
 * "microphone" samples (16 kHz, 16-bit mono) and the transcript pieces the cloud would send, each
 * with its sentence number. Listening reports the volume of every 100 ms of the recording; stopping
 * writes the recording as a WAV file to the asr_audio_path parameter and delivers each piece in the
 * SDK's JSON shape (sn, ls, ws -> cw -> w), the last one flagged final.
 */
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechRecognizer {
    public static final int SAMPLE_RATE = 16000;
    private static short[] microphone = new short[0];
    private static final List<Object[]> transcript = new ArrayList<>();

    private final Map<String, String> params = new HashMap<>();
    private RecognizerListener listener;
    private boolean destroyed;

    public static synchronized void feedAudio(short[] samples) {
        microphone = samples;
    }

    public static synchronized void feedText(int sn, String text) {
        transcript.add(new Object[]{sn, text});
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            initListener.onInit(0);
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    /**
     * Unlike the iFlytek recognizer, which records from the microphone and calls back while the
     * session runs, this stub replays the fed samples. It makes every onVolumeChanged call before
     * startListening returns.
     */
    public int startListening(RecognizerListener recognizerListener) {
        if (destroyed) {
            return 21001;
        }
        listener = recognizerListener;
        listener.onBeginOfSpeech();
        short[] samples = microphone;
        int chunk = SAMPLE_RATE / 10;
        for (int start = 0; start < samples.length; start += chunk) {
            int end = Math.min(samples.length, start + chunk);
            long sum = 0;
            byte[] data = new byte[(end - start) * 2];
            for (int i = start; i < end; i++) {
                sum += (long) samples[i] * samples[i];
                data[(i - start) * 2] = (byte) samples[i];
                data[(i - start) * 2 + 1] = (byte) (samples[i] >> 8);
            }
            double rms = Math.sqrt(sum / (double) (end - start));
            // levels 0..30 as the SDK reports them
            listener.onVolumeChanged((int) Math.min(30, rms * 30 / Short.MAX_VALUE), data);
        }
        return 0;
    }

    /**
     * The stub writes the recording and delivers every result at once, inside stopListening. The
     * iFlytek SDK sends results later, as the cloud answers.
     */
    public void stopListening() {
        if (listener == null) {
            return;
        }
        RecognizerListener session = listener;
        listener = null;
        String path = params.get("asr_audio_path");
        if (path != null) {
            try {
                writeWav(path, microphone);
            } catch (IOException e) {
                session.onError(new SpeechError(10102, "audio write failed: " + e.getMessage()));
                return;
            }
        }
        session.onEndOfSpeech();
        List<Object[]> pieces;
        synchronized (SpeechRecognizer.class) {
            pieces = new ArrayList<>(transcript);
            transcript.clear();
        }
        if (pieces.isEmpty()) {
            session.onError(new SpeechError(10118, "no speech"));
            return;
        }
        for (int i = 0; i < pieces.size(); i++) {
            boolean last = i == pieces.size() - 1;
            session.onResult(new RecognizerResult(toJson((Integer) pieces.get(i)[0], (String) pieces.get(i)[1], last)), last);
        }
    }

    public void cancel() {
        listener = null;
    }

    public boolean destroy() {
        listener = null;
        destroyed = true;
        return true;
    }

    private static String toJson(int sn, String text, boolean last) {
        try {
            JSONArray ws = new JSONArray();
            // one word per space-separated token, the space kept so the joined text reads as fed
            for (String word : text.split("(?<= )")) {
                ws.put(new JSONObject().put("bg", 0)
                        .put("cw", new JSONArray().put(new JSONObject().put("sc", 0).put("w", word))));
            }
            return new JSONObject().put("sn", sn).put("ls", last).put("bg", 0).put("ed", 0)
                    .put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void writeWav(String path, short[] samples) throws IOException {
        int dataSize = samples.length * 2;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + dataSize));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataSize));
            for (short sample : samples) {
                out.writeShort(Short.reverseBytes(sample));
            }
        }
    }
}
