package com.galmera.sdk.gameplus.utils.network;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

/** A PUT of the file's bytes (sent as JSON when isJson); a missing file ends in onFailure(null). */
public class GLPutRequest extends Http.Request {
    private final String filePath;

    public GLPutRequest(Context context, Map<String, String> header, String url, String filePath, boolean isJson) {
        super("PUT", header, url, isJson, null);
        this.filePath = filePath;
    }

    @Override
    byte[] body() throws IOException {
        // The whole file is read into memory. A missing file throws FileNotFoundException, an
        // IOException, so run ends in onFailure(null).
        return Http.readAll(new FileInputStream(filePath));
    }

    @Override
    String contentType() {
        // isJson only picks the content type here. Since downloadDir is null, the answer is still
        // parsed as JSON.
        return isJson ? "application/json" : "application/octet-stream";
    }
}
