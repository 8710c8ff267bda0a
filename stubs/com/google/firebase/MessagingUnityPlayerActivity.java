package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Stand-in for Firebase messaging's Unity activity (a push service): the Unity activity as it is.
 */
public class MessagingUnityPlayerActivity extends UnityPlayerActivity {
}
