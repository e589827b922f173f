package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Unity engine's activity: it shows the player view and makes itself the
 * current activity, as the engine does.
 */
public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        UnityPlayer.currentActivity = this;
    }
}
