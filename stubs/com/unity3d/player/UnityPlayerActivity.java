/*
 * Stand-in for the Unity engine's UnityPlayerActivity: the activity the engine runs the game in.
 * It only makes itself UnityPlayer.currentActivity, as the engine does when it starts.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
