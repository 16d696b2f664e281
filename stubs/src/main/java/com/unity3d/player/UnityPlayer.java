package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Unity's UnityPlayer (the engine is not rebuilt). UnitySendMessage prints each
 * message that the game would receive on one line, "gameObject.method message", and keeps the
 * lines in {@link #sent} for tests to read.
 */
public class UnityPlayer {
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + " " + message;
        sent.add(line);
        System.out.println("UnitySendMessage " + line);
    }
}
