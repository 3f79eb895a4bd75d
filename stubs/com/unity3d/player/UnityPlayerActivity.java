package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's UnityPlayerActivity (the Unity runtime is not available): a plain Activity
 * whose protected lifecycle methods the game's activity overrides.
 */
public class UnityPlayerActivity extends Activity {
}
