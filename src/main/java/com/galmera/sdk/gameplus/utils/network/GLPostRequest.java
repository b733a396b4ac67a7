/*
 * Builds a POST whose body is postStr as UTF-8 bytes; Http.Request.run calls body() and
 * contentType() on the executor thread before reading the answer.
 */
package com.galmera.sdk.gameplus.utils.network;

import android.content.Context;

import java.nio.charset.Charset;
import java.util.Map;

/** A POST of postStr (a form body unless contentType says otherwise); see Http.Request. */
public class GLPostRequest extends Http.Request {
    private final String postStr;
    private final String contentType;

    public GLPostRequest(Context context, String url, String postStr, String contentType) {
        this(context, null, url, postStr, contentType);
    }

    public GLPostRequest(Context context, Map<String, String> header, String url, String postStr, String contentType) {
        super("POST", header, url, true, null);
        this.postStr = postStr;
        this.contentType = contentType;
    }

    @Override
    byte[] body() {
        // postStr is dereferenced here when the request runs, so it must not be null.
        return postStr.getBytes(Charset.forName("UTF-8"));
    }

    @Override
    String contentType() {
        // With no content type given, the body is sent as a URL-encoded form, the shape that
        // Http.getHttpPostStr builds.
        return contentType != null ? contentType : "application/x-www-form-urlencoded";
    }
}
