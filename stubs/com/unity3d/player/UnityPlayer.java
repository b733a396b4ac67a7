/*
 * Stand-in for the Unity engine's player (the engine itself is not part of this project): it prints
 * each message that the app sends to the game and keeps it, so that a run shows it and a test can
 * read it.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** Every message so far, as {object, method, message}. */
    public static final List<String[]> MESSAGES = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String object, String method, String message) {
        System.out.println("UnitySendMessage " + object + "." + method + "(" + message + ")");
        MESSAGES.add(new String[]{object, method, message});
    }
}
