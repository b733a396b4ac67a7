/*
 * Wraps android.util.Log and reads TellaNix.isDebug() on each call, so verbose and debug output
 * follows setDebug at once; warnings and errors always print.
 */
package com.tellanix.util;

import android.util.Log;

import com.tellanix.TellaNix;

/**
 * 日志；verbose 和 debug 日志只在 TellaNix.isDebug() 时输出.
 */
public final class GLog {
    private GLog() {
    }

    public static void v(String tag, String msg) {
        if (TellaNix.isDebug()) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (TellaNix.isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        // The throwable's stack trace is logged along with the message.
        Log.e(tag, msg, e);
    }
}
