package com.galmera.sdk.gameplus.utils.network;

import com.galmera.sdk.gameplus.utils.JsonUtils;
import com.galmera.sdk.gameplus.utils.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class Http {
    /** key=value pairs joined by '&', in the map's order, each value URL-encoded (UTF-8). */
    public static String getHttpPostStr(Map<String, String> param) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                if (sb.length() > 0)
                    sb.append('&');
                // Keys are not encoded, and a null value becomes the text "null". E.g. {a: "x y"}
                // gives a=x+y.
                sb.append(entry.getKey()).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not reached.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Stops at end of stream. read returns 0 only for an empty buffer, which buf never is.
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        // Closes the stream it was given once it is fully read, so callers need not.
        in.close();
        return out.toByteArray();
    }

    /**
     * One HTTP request, run by GLRequestExecutor on its thread. An answer with HTTP status 200 and
     * JSON {"code": 0, ...} goes to onSuccess(0, map), any other to onFailure(map); the map holds the
     * answer's members as texts (nested values as JSON text), and is null when the request failed or
     * the answer can't be read. With isJson false a GET instead writes a good answer's body into a
     * file in downloadDir, named as the URL's last path segment, and hands on {"fileName"}.
     */
    abstract static class Request implements Runnable {
        private final String method;
        private final Map<String, String> header;
        private final String url;
        final boolean isJson;
        private final String downloadDir;

        Request(String method, Map<String, String> header, String url, boolean isJson, String downloadDir) {
            this.method = method;
            this.header = header;
            this.url = url;
            this.isJson = isJson;
            this.downloadDir = downloadDir;
        }

        /** The body to send (null for none) and its content type. */
        byte[] body() throws IOException {
            // No body: nothing is written, as for a GET.
            return null;
        }

        String contentType() {
            return null;
        }

        @Override
        public void run() {
            // Stays null until an answer is read, so any failure before that reports null.
            HashMap<String, String> answer = null;
            boolean good = false;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod(method);
                if (header != null) {
                    for (Map.Entry<String, String> entry : header.entrySet())
                        conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
                // body() runs on the executor thread, so a PUT reads its file off the caller's
                // thread.
                byte[] body = body();
                if (body != null) {
                    // Output mode and Content-Type must be set before the output stream is opened,
                    // because they cannot change after it.
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", contentType());
                    OutputStream out = conn.getOutputStream();
                    out.write(body);
                    out.close();
                }
                int status = conn.getResponseCode();
                // Statuses of 400 and above carry their body on the error stream; getInputStream
                // would throw for them.
                InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
                // The error stream can be null when no body came. Empty text parses to an empty
                // map, which ends in onFailure(null).
                byte[] bytes = in == null ? new byte[0] : readAll(in);
                conn.disconnect();
                if (status == HttpURLConnection.HTTP_OK && !isJson && downloadDir != null) {
                    // The file is named after the URL's last path segment, e.g. /saves/slot1.dat
                    // gives slot1.dat.
                    File file = new File(downloadDir, new File(conn.getURL().getPath()).getName());
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(bytes);
                    out.close();
                    answer = new HashMap<String, String>();
                    answer.put("fileName", file.getName());
                    good = true;
                } else {
                    answer = JsonUtils.getMapFromJsonString(new String(bytes, "UTF-8"));
                    // Both the HTTP status and the code member must match. code is compared as
                    // text, so {"code":0} and {"code":"0"} both pass.
                    good = status == HttpURLConnection.HTTP_OK && "0".equals(answer.get("code"));
                }
            } catch (IOException e) {
                // Connection, read and file-write errors land here with answer still null.
                Log.info("Http", method + " -> " + e);
            }
            // The hooks run outside the try, so an exception thrown in them is not taken as a
            // request failure. An empty map is passed on as null.
            if (good)
                onSuccess(0, answer);
            else
                onFailure(answer == null || answer.isEmpty() ? null : answer);
        }

        /** Hooks for the caller, run on the executor's thread. */
        protected void onSuccess(int code, Map<?, ?> data) {
        }

        protected void onFailure(Map<?, ?> data) {
        }
    }
}
