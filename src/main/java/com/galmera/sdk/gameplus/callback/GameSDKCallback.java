package com.galmera.sdk.gameplus.callback;

import java.util.Map;

/** The result of a GameSDK call: code 0 for success, a message and the results (may be null). */
public interface GameSDKCallback {
    /**
     * Called once per SDK call. Check bundle for null before reading it.
     */
    void callback(int code, String msg, Map<String, String> bundle);
}
