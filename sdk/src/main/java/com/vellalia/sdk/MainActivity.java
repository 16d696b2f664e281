/*
 * Hosts the game's player activity and passes its lifecycle on to the SDK layer. onCreate runs the
 * application-level QdSdk.init, activity results go to QdSdk, and resume and pause go to both
 * QdSdk and LeyoBridgeUtil. Each override calls super first, so the player's own handling runs
 * before the SDK's.
 */
package com.vellalia.sdk;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QdSdk.getInstance().init(getApplication());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QdSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        QdSdk.getInstance().onResume(this);
        LeyoBridgeUtil.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        QdSdk.getInstance().onPause(this);
        LeyoBridgeUtil.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QdSdk.getInstance().onDestroy(this);
    }
}
