/*
 * Once registered as Application.ActivityLifecycleCallbacks, it forwards start, resume and stop of
 * any activity to LeyoGameCore without saying which activity. The other lifecycle events are
 * ignored.
 */
package com.vellalia.sdk.abroad.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.vellalia.sdk.abroad.core.LeyoGameCore;

/**
 * Hands the app's activity start, resume and stop to LeyoGameCore.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * The empty bodies exist only because the interface requires every callback.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Runs for each activity, so an app with two activities reports two starts.
        LeyoGameCore.getInstance().onActivityStart();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LeyoGameCore.getInstance().onActivityResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LeyoGameCore.getInstance().onActivityStop();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
