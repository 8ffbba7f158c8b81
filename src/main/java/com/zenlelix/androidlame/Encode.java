/*
 * Converts a recorded WAV file to MP3, handing the encoding on to jump3r, the Java port of LAME.
 */
package com.zenlelix.androidlame;

import android.util.Log;

import de.sciss.jump3r.Main;

public class Encode {
    private static final String TAG = "Encode";

    public static void convertomp3(String wavPath, String mp3Path) {
        try {
            new Main().run(new String[]{wavPath, mp3Path});
        } catch (Exception e) {
            Log.e(TAG, "convert to mp3 failed: " + e.getMessage());
        }
    }
}
