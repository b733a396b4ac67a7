package com.galmera.gameplus.log;

import android.util.Log;

/**
 * Debug log of the GHome SDK.
 */
public final class LogDebugger {
    private static final String TAG = "GHome";

    private LogDebugger() {
    }

    /**
     * Lines appear at debug level under the tag GHome.
     */
    public static void println(String msg) {
        Log.d(TAG, msg);
    }
}
