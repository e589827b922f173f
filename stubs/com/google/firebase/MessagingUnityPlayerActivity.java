package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Stand-in for the Firebase Unity SDK's activity, which is not on this machine: a plain Unity
 * player activity.
 */
public class MessagingUnityPlayerActivity extends UnityPlayerActivity {
}
