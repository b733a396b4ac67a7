package com.galmera.sdk.gameplus.utils.network;

import android.content.Context;

import java.util.Map;

/** A GET; see Http.Request for how the answer is handed on. */
public class GLGetRequest extends Http.Request {
    public GLGetRequest(Context context, String url) {
        this(context, null, url);
    }

    public GLGetRequest(Context context, Map<String, String> header, String url) {
        // Defaults to a JSON answer with no download directory, so the answer is parsed and never
        // saved to a file.
        this(context, header, url, true, null);
    }

    /** With isJson false a good answer's body is written into a file in downloadDir. */
    public GLGetRequest(Context context, Map<String, String> header, String url, boolean isJson, String downloadDir) {
        super("GET", header, url, isJson, downloadDir);
    }
}
