package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Unity's UnityPlayer (the Unity runtime is not available): a message to a game
 * object is printed as "UnitySendMessage SDK.<method> <message>" and kept in {@link #messages}.
 */
public class UnityPlayer {

    /** Every message sent, in order, as printed. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = "UnitySendMessage " + gameObject + "." + method + " " + message;
        messages.add(line);
        System.out.println(line);
    }
}
