/*
 * Turns key-value records into the text of one JSON object, and exceptions into their printed
 * stack trace.
 */
package com.tellanix.util;

import com.tellanix.Kv;
import com.tellanix.Kvable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * 记录和异常转成文本.
 */
public final class ToString {
    private ToString() {
    }

    /** One JSON object of both lists' pairs in order (second may be null); null values stay as null. */
    public static String of(List<Kv> first, List<Kv> second) {
        JSONObject json = new JSONObject();
        try {
            put(json, first);
            // The second list is written after the first, so a key present in both ends with the
            // second list's value.
            put(json, second);
        } catch (JSONException e) {
            // A failing put, such as one with a null key, skips the remaining pairs, and the
            // object built so far is still returned.
            GLog.e("TellaNix", "bad record value", e);
        }
        return json.toString();
    }

    private static void put(JSONObject json, List<Kv> kvs) throws JSONException {
        if (kvs != null) {
            for (Kv kv : kvs) {
                // Mapping null to JSONObject.NULL keeps the key in the output with a null value,
                // since put with a plain null removes the key.
                json.put(kv.key, kv.value == null ? JSONObject.NULL : kv.value);
            }
        }
    }

    public static String of(Kvable kvable) {
        return of(kvable.toKvList(), null);
    }

    /** The stack trace. */
    public static String of(Throwable e) {
        StringWriter writer = new StringWriter();
        // The trace is printed into an in-memory writer, so nothing reaches the console.
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
