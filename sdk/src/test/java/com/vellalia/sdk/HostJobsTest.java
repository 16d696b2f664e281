/*
 * Covers the jobs where the SDK meets the Android host. Login screens are started for a result and
 * answered through Robolectric's ShadowActivity, and the activity's pause and resume reach Unity's
 * ad adaptor. It also checks the bridge switches and reads the analytics libraries' output from
 * ShadowLog. The consent flow and the registration of the lifecycle tracker are covered too. Log
 * checks match substrings within the entries of a single tag.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.player.UnityPlayer;
import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.cmp.GoogleUMP;
import com.vellalia.sdk.abroad.cmp.LeyoConsentParam;
import com.vellalia.sdk.abroad.cmp.LeyoGoogleCMP;
import com.vellalia.sdk.abroad.manager.ActivityLifecycleTracker;
import com.vellalia.sdk.abroad.util.Md5Util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The jobs that run between Unity, MainActivity and the outside SDKs.
 */
public class HostJobsTest extends SdkTestBase {

    /**
     * Returns true when any entry under tag contains text anywhere in its message.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Answers the screen the SDK started for a result, as the host does. */
    private void answer(int resultCode, Intent data) {
        // Takes the oldest start-for-result not yet taken and delivers the result to the activity,
        // as the system does when that screen closes; if nothing was started, started is null and
        // this throws.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    @Test
    public void facebookLoginTakesTheScreensAnswer() throws Exception {
        initSdk();
        // Login type 2 opens a screen for a result: a cancel is answered failed, and RESULT_OK
        // with a user id in LoginManager.EXTRA_USER_ID succeeds.
        LeyoBridgeUtil.login("Game", "OnLogin", "2");
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("failed", replyJson("Game", "OnLogin").getString("result"));
        LeyoBridgeUtil.login("Game", "OnLogin", "2");
        answer(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-1001"));
        assertEquals("succeed", replyJson("Game", "OnLogin").getString("result"));
    }

    @Test
    public void googleLoginTakesTheScreensAnswer() throws Exception {
        initSdk();
        LeyoBridgeUtil.login("Game", "OnLogin", "4");
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("failed", replyJson("Game", "OnLogin").getString("result"));
        LeyoBridgeUtil.login("Game", "OnLogin", "4");
        answer(Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "g-2048"));
        assertEquals("succeed", replyJson("Game", "OnLogin").getString("result"));
        // RESULT_OK alone is not enough: without EXTRA_ACCOUNT_ID the Google login is answered
        // failed.
        LeyoBridgeUtil.login("Game", "OnLogin", "4");
        answer(Activity.RESULT_OK, new Intent());
        assertEquals("failed", replyJson("Game", "OnLogin").getString("result"));
    }

    @Test
    public void pauseAndResumeReachTheAdAdaptor() {
        // Drops the messages sent during setup, so the first OnPauseChangeCallBack found below
        // comes from pause.
        UnityPlayer.sent.clear();
        controller.pause();
        assertEquals("true", reply("#ADAdaptor", "OnPauseChangeCallBack"));
        controller.resume();
        assertEquals("false", reply("#ADAdaptor", "OnPauseChangeCallBack"));
    }

    @Test
    public void switchesChannelAndRealName() {
        // After resetStatics the GM switch is closed and the channel is "Google Play". setChannel
        // replaces the channel, and checkRealName answers succeed.
        LeyoBridgeUtil.getGMSwitch("Game", "OnGM");
        assertEquals("{\"open\":0}", reply("Game", "OnGM"));
        LeyoBridgeUtil.getChannel("Game", "OnChannel");
        assertEquals("Google Play", reply("Game", "OnChannel"));
        LeyoBridgeUtil.setChannel("Huawei");
        LeyoBridgeUtil.getChannel("Game", "OnChannel");
        assertEquals("Huawei", reply("Game", "OnChannel"));
        LeyoBridgeUtil.checkRealName("Game", "OnRealName");
        assertEquals("{\"result\":\"succeed\"}", reply("Game", "OnRealName"));
    }

    @Test
    public void appStartTurnsOnLoggingAppsFlyerAndThinkingAnalytics() {
        // No SDK call is made here: both log entries come from MainActivity's setup in startGame,
        // which shows that logging was already on by then.
        assertTrue(logged("AppsFlyer", "start devKey: " + Contants.AF_DEV_KEY));
        assertTrue(logged("LeyoGameSDK_Log", "AFUtil.initSDK"));
        LeyoBridgeUtil.setSuperProperties("{\"level\":5}");
        LeyoBridgeUtil.trackEvent("enter_shop", "{\"from\":\"home\"}");
        // The tracked properties list the Channel value first, then the super property level, then
        // the event's own from.
        assertTrue(logged("ThinkingAnalytics",
                "track enter_shop {\"Channel\":\"google_play\",\"level\":5,\"from\":\"home\"}"));
        // Event properties that are not valid JSON produce no track entry.
        LeyoBridgeUtil.trackEvent("bad", "{not json");
        assertFalse(logged("ThinkingAnalytics", "track bad"));
        LeyoBridgeUtil.afLogEvent("level_up", "{\"level\":3,\"win\":true}");
        assertTrue(logged("AppsFlyer", "logEvent level_up {"));
        assertTrue(logged("AppsFlyer", "level=3") && logged("AppsFlyer", "win=true"));
    }

    @Test
    public void consentIsGatheredOnceAndReset() throws Exception {
        // The hashed id is the uppercased MD5 of the ANDROID_ID that startGame stores, so the
        // Robolectric device counts as a test device.
        String device = Md5Util.md5("a1b2c3d4e5f60718").toUpperCase(Locale.ROOT);
        LeyoConsentParam param = new LeyoConsentParam.Builder().isTestDevice(true).addTestDeviceHashedId(device).build();
        List<String> done = new ArrayList<>();
        LeyoGoogleCMP.getInstance().gatherConsent(activity, param, () -> done.add("done"));
        await(() -> logged("UserMessagingPlatform", "consent form shown"));
        // After the form is logged as shown, the remaining tasks, delayed ones included, are run
        // so the completion callback has fired exactly once.
        idleMainLooper();
        assertEquals(1, done.size());
        assertTrue(UserMessagingPlatform.getConsentInformation(activity).canRequestAds());

        LeyoGoogleCMP.getInstance().resetConsent(activity);
        assertFalse(UserMessagingPlatform.getConsentInformation(activity).canRequestAds());
        // After the reset, updating consent under the German locale must make ads requestable
        // again; the finally block sets the locale back to US for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            GoogleUMP.getInstance().updateConsentInfomation(activity);
            await(() -> UserMessagingPlatform.getConsentInformation(activity).canRequestAds());
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void destroyUnregistersTheLifecycleTrackerUntilTheNextInit() throws Exception {
        // Init registers one ActivityLifecycleTracker on the Application, onDestroy removes it,
        // and a second init leaves exactly one again rather than two.
        initSdk();
        assertEquals(1, trackers());
        LeyoGameSDK.getInstance().onPause();
        LeyoGameSDK.getInstance().onResume();
        LeyoGameSDK.getInstance().onDestroy();
        assertEquals(0, trackers());
        initSdk();
        assertEquals(1, trackers());
    }

    private int trackers() throws Exception {
        // Application offers no public getter for its registered callbacks, so its private list is
        // read by reflection and only tracker instances are counted.
        Field field = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        field.setAccessible(true);
        int count = 0;
        for (Object callback : (List<?>) field.get(activity.getApplication())) {
            if (callback instanceof ActivityLifecycleTracker) {
                count++;
            }
        }
        return count;
    }
}
