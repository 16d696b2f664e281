/*
 * Each test begins in startGame. Process-wide statics are reset, a GameServer is started on a free
 * port with seed() data, and the SDK is pointed at it through HttpClient.SERVER_PROPERTY. A fixed
 * ANDROID_ID is stored and MainActivity is built through Robolectric. Tests then make bridge calls
 * and read the answers with reply, which turns the main looper via await until the message
 * appears. stopGame clears the property and stops the server.
 */
package com.vellalia.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;
import com.vellalia.gameserver.GameServer;
import com.vellalia.sdk.abroad.network.HttpClient;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs MainActivity under Robolectric against the game server stand-in, started in-process, as
 * Unity would: the SDK's process-wide state starts fresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * The game id that initSdk passes to the bridge, and that tests calling LeyoGameSDK directly
     * pass to it.
     */
    protected static final String GAME_ID = "ms_salt_7f3a";

    protected GameServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /**
     * Subclasses may override this to start the server with different data.
     */
    protected JSONObject seed() throws Exception {
        return GameServer.loadSeed();
    }

    @Before
    public void startGame() throws Exception {
        // Statics are cleared before the activity is built, so any singleton the SDK creates
        // during setup is a new one.
        resetStatics();
        // Port 0 lets the server pick a free port, and server.url() then reports the address in
        // use.
        server = new GameServer(seed(), 0);
        server.start();
        System.setProperty(HttpClient.SERVER_PROPERTY, server.url());
        // HostJobsTest hashes this same value to register the device as a consent test device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopGame() {
        System.clearProperty(HttpClient.SERVER_PROPERTY);
        server.stop();
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        // Each pass checks the condition, fails with "timed out" after 10 seconds, then runs the
        // main-looper tasks due now. The 5 ms sleep lets background threads, such as HTTP calls,
        // post their results.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper until nothing is left on it, its delayed tasks included. */
    protected static void idleMainLooper() {
        // Unlike idle(), which runs only the tasks due now, this also advances the clock through
        // tasks posted with a delay.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    /** The next message sent to gameObject.method through UnitySendMessage. */
    protected static String reply(String gameObject, String method) {
        // The trailing space in the prefix stops "Game.OnLogin" from matching a longer method
        // name; each sent line reads "object.method message".
        String prefix = gameObject + "." + method + " ";
        String[] found = new String[1];
        await(() -> {
            // The lock is held while scanning and removing, and the loop returns right after the
            // removal. Removing the found line means a later call reads the next message rather
            // than the same one.
            synchronized (UnityPlayer.sent) {
                for (String line : UnityPlayer.sent) {
                    if (line.startsWith(prefix)) {
                        UnityPlayer.sent.remove(line);
                        // A one-element array is used because the lambda cannot assign a local
                        // variable.
                        found[0] = line.substring(prefix.length());
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    protected static JSONObject replyJson(String gameObject, String method) throws Exception {
        return new JSONObject(reply(gameObject, method));
    }

    protected void initSdk() throws Exception {
        LeyoBridgeUtil.initSDK(activity, GAME_ID);
        // Init finishes asynchronously, so this waits until the core reports itself initialized.
        await(() -> com.vellalia.sdk.abroad.core.LeyoGameCore.getInstance().isInitialized());
    }

    /** Init and a tourist login; returns the login reply. */
    protected JSONObject touristLogin() throws Exception {
        initSdk();
        LeyoBridgeUtil.login("Game", "OnLogin", "1");
        return replyJson("Game", "OnLogin");
    }

    /**
     * Clears the process-wide state that a real app starts without: every singleton instance, the
     * collections kept by the stand-ins, and LeyoBridgeUtil's flags.
     */
    private static void resetStatics() throws Exception {
        // The paths are relative to the working directory; a missing directory is skipped because
        // listFiles returns null for it.
        for (String root : new String[]{"target/classes", "../stubs/target/classes"}) {
            resetStatics(new File(root), "");
        }
        // These flags are set by name because the scan below resets only singletons and
        // collections; mChannel goes back to the value switchesChannelAndRealName expects at the
        // start.
        setStatic(LeyoBridgeUtil.class, "isInit", false);
        setStatic(LeyoBridgeUtil.class, "isCallLogin", false);
        setStatic(LeyoBridgeUtil.class, "mIsShowReview", 0);
        setStatic(LeyoBridgeUtil.class, "mChannel", "Google Play");
    }

    private static void resetStatics(File dir, String pkg) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                resetStatics(file, pkg + name + ".");
            } else if (name.endsWith(".class") && !name.contains("$")) {
                Class<?> type = Class.forName(pkg + name.substring(0, name.length() - 6), false,
                        SdkTestBase.class.getClassLoader());
                for (Field field : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    // Reading a field's value does initialize its class. A non-final static of the
                    // class's own type is set to null; any Map is cleared whatever its visibility;
                    // other collections are cleared only if public.
                    if (field.getType() == type && !Modifier.isFinal(field.getModifiers())) {
                        field.set(null, null);
                    } else if (field.get(null) instanceof Map) {
                        ((Map<?, ?>) field.get(null)).clear();
                    } else if (field.get(null) instanceof Collection && Modifier.isPublic(field.getModifiers())) {
                        ((Collection<?>) field.get(null)).clear();
                    }
                }
            }
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField also finds private fields, but only those declared on that exact class.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
