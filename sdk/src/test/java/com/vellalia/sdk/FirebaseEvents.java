package com.vellalia.sdk;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records the events the SDK hands to Firebase Analytics, which keeps nothing to read back here
 * (no data collection without the app's Firebase project).
 */
@Implements(FirebaseAnalytics.class)
public class FirebaseEvents {
    public static final List<String> logged = new ArrayList<>();

    @Implementation
    protected void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder(name);
        for (String key : new java.util.TreeSet<>(params.keySet())) {
            text.append(' ').append(key).append('=').append(params.get(key));
        }
        logged.add(text.toString());
    }
}
