/*
 * Records events only to the log; unlike the ThinkingAnalytics SDK, this stub has no network
 * queue, flushing or persistence.
 */
package cn.thinkingdata.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ThinkingAnalytics SDK (not served): one instance per app id keeps its super
 * properties and auto-track types; with track logging on, each tracked event is written to the
 * log (tag "ThinkingAnalytics") with its properties merged over the super properties. Nothing is
 * sent anywhere.
 */
public class ThinkingAnalyticsSDK {
    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END, APP_VIEW_SCREEN, APP_CLICK, APP_CRASH
    }

    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();
    private static boolean trackLog;

    private final TDConfig config;
    private final JSONObject superProperties = new JSONObject();
    private final List<AutoTrackEventType> autoTrackTypes = new ArrayList<>();

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = instances.get(config.appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK(config);
            instances.put(config.appId, sdk);
        }
        return sdk;
    }

    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    public void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
    }

    /**
     * Only stores the types; unlike the real SDK, no install, start, end, view, click or crash
     * event is ever tracked from them.
     */
    public void enableAutoTrack(List<AutoTrackEventType> types) {
        for (AutoTrackEventType type : types) {
            if (!autoTrackTypes.contains(type)) {
                autoTrackTypes.add(type);
            }
        }
    }

    public void track(String eventName, JSONObject properties) {
        JSONObject event = new JSONObject();
        merge(event, superProperties);
        merge(event, properties);
        if (trackLog) {
            Log.i("ThinkingAnalytics", "track " + eventName + " " + event + " -> " + config.serverUrl);
        }
    }

    private static void merge(JSONObject target, JSONObject source) {
        if (source == null) {
            return;
        }
        try {
            for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
                String key = keys.next();
                target.put(key, source.get(key));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
