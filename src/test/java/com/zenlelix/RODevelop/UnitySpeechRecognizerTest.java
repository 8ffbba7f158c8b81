/*
 * Checks UnitySpeechRecognizer against a scripted recognizer. Before each test, a one-second tone
 * is set as the audio it hears and Unity's recorded messages are cleared. Each test queues
 * transcript pieces with feedText and runs a full init, start, stop, destroy session. It then
 * reads only the SpeechRecognizer messages that reached Unity.
 */
package com.zenlelix.RODevelop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.iflytek.cloud.SpeechRecognizer;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnitySpeechRecognizerTest {
    /**
     * The recognizer gets this path; the MP3 test then looks for rec.mp3 in the same folder.
     */
    private final File wav = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec.wav");

    @Before
    public void speak() {
        UnityPlayer.messages.clear();
        // One second of a 440 Hz sine at amplitude 12000 gives 16000 samples. startListening
        // reports these as ten 100 ms volume levels.
        short[] tone = new short[SpeechRecognizer.SAMPLE_RATE];
        for (int i = 0; i < tone.length; i++) {
            tone[i] = (short) (12000 * Math.sin(2 * Math.PI * 440 * i / SpeechRecognizer.SAMPLE_RATE));
        }
        SpeechRecognizer.feedAudio(tone);
    }

    private List<String> received(String method) {
        List<String> values = new ArrayList<>();
        for (String[] message : UnityPlayer.messages) {
            if (message[0].equals("SpeechRecognizer") && message[1].equals(method)) values.add(message[2]);
        }
        return values;
    }

    /**
     * Start and stop run back to back, so every volume and result callback happens within these
     * calls.
     */
    private void dictate() {
        UnitySpeechRecognizer recognizer = new UnitySpeechRecognizer(RuntimeEnvironment.getApplication());
        recognizer.InitSpeechRecognizer(wav.getPath());
        recognizer.startRecognizerHandler();
        recognizer.stopRecognizerHandler();
        recognizer.Destroy();
    }

    @Test
    public void dictationSendsTextVolumeAndWritesMp3() throws Exception {
        SpeechRecognizer.feedText(1, "hello ");
        SpeechRecognizer.feedText(2, "big world");
        dictate();

        // The two pieces are joined in sentence order into a single SetResult.
        assertEquals(List.of("hello big world"), received("SetResult"));
        List<String> volumes = received("VolumeChanged");
        // There is one level per 100 ms chunk. The first chunk has an rms of about 8485, which
        // gives 8485 * 30 / 32767, about 7, so it is above zero.
        assertEquals(10, volumes.size());
        assertTrue(Integer.parseInt(volumes.get(0)) > 0);
        byte[] mp3 = Files.readAllBytes(new File(wav.getParent(), "rec.mp3").toPath());
        // Accepts a file that opens with an ID3 tag or with an MPEG frame sync of eleven set bits.
        boolean id3 = mp3[0] == 'I' && mp3[1] == 'D' && mp3[2] == '3';
        boolean frame = (mp3[0] & 0xFF) == 0xFF && (mp3[1] & 0xE0) == 0xE0;
        assertTrue(mp3.length > 1000 && (id3 || frame));
    }

    @Test
    public void repeatedSentenceNumberReplacesItsPiece() {
        SpeechRecognizer.feedText(1, "one ");
        SpeechRecognizer.feedText(2, "two");
        // A second piece with sentence number 1 replaces the first instead of adding to it, which
        // gives "uno two".
        SpeechRecognizer.feedText(1, "uno ");
        dictate();
        assertEquals(List.of("uno two"), received("SetResult"));
    }

    @Test
    public void sessionWithoutSpeechSendsAnEmptyResult() {
        // With nothing queued, the recognizer reports an error, yet Unity still gets exactly one
        // empty SetResult.
        dictate();
        assertEquals(List.of(""), received("SetResult"));
    }

    @Test
    public void parseIatResultJoinsTheBestWordsInOrder() {
        String json = "{\"sn\":1,\"ws\":[{\"cw\":[{\"w\":\"今天\"},{\"w\":\"金天\"}]},{\"cw\":[{\"w\":\"好\"}]}]}";
        // Only the first w of each cw list is kept (今天, not 金天). Text that is not JSON gives an
        // empty string.
        assertEquals("今天好", JsonParser.parseIatResult(json));
        assertEquals("", JsonParser.parseIatResult("not json"));
    }
}
