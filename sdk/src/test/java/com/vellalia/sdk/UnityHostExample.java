package com.vellalia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.vellalia.sdk.abroad.network.HttpClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: plays Unity's part under Robolectric. It starts MainActivity, then for each line of
 * the file named by -Dexample.input calls a LeyoBridgeUtil method ("login Game|OnLogin|1": the
 * method, then its arguments split by "|"; initSDK gets the running MainActivity first), or does
 * what the host does to the activity: "pause", "resume", "destroy", or "result OK|CANCELED
 * [extra=value ...]" to answer the screen the SDK last started for a result. After each line it
 * runs the main looper until the answers have come; each message the game receives is printed.
 * Lines starting with # are skipped. The server setting (-Dleyo.server) is the command's to give.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private ActivityController<MainActivity> controller;
    private boolean resumed;

    @Test
    public void run() throws Exception {
        // The device's ANDROID_ID, which Robolectric's device lacks.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d4e63");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        resumed = true;
        settle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("example.input")), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            int space = line.indexOf(' ');
            String command = space < 0 ? line : line.substring(0, space);
            String rest = space < 0 ? "" : line.substring(space + 1);
            host(command, rest);
            settle();
        }
    }

    private void host(String command, String rest) throws Exception {
        MainActivity activity = controller.get();
        switch (command) {
            case "pause":
                controller.pause();
                resumed = false;
                break;
            case "resume":
                controller.resume();
                resumed = true;
                break;
            case "destroy":
                if (resumed) {
                    controller.pause();
                }
                controller.stop().destroy();
                break;
            case "result": {
                String[] words = rest.split(" ");
                Intent data = new Intent();
                for (String extra : Arrays.copyOfRange(words, 1, words.length)) {
                    data.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
                }
                int code = words[0].equals("OK") ? Activity.RESULT_OK
                        : words[0].equals("CANCELED") ? Activity.RESULT_CANCELED : Integer.parseInt(words[0]);
                ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
                shadowOf(activity).receiveResult(started.intent, code, data);
                break;
            }
            default: {
                List<Object> args = new ArrayList<>();
                if (command.equals("initSDK")) {
                    args.add(activity);
                }
                if (!rest.isEmpty()) {
                    args.addAll(Arrays.asList(rest.split("\\|", -1)));
                }
                for (Method method : LeyoBridgeUtil.class.getMethods()) {
                    if (method.getName().equals(command) && method.getParameterCount() == args.size()) {
                        method.invoke(null, args.toArray());
                        return;
                    }
                }
                throw new IllegalArgumentException("no LeyoBridgeUtil." + command + " with " + args.size() + " arguments");
            }
        }
    }

    /**
     * Runs the main looper, delayed tasks too, until it is idle and no request of the SDK's
     * HttpClient is under way.
     */
    private void settle() throws Exception {
        Field field = HttpClient.class.getDeclaredField("client");
        field.setAccessible(true);
        OkHttpClient client = (OkHttpClient) field.get(HttpClient.getInstance(controller.get()));
        for (int quiet = 0; quiet < 5; ) {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            Thread.sleep(20);
            boolean idle = client.dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
        }
    }
}
