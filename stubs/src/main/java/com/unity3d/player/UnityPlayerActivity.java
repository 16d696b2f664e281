package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's UnityPlayerActivity (no engine, no renderer): a plain Activity.
 */
public class UnityPlayerActivity extends Activity {
}
