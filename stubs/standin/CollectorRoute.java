/*
 * Stand-in for the TellaNix collector: takes gzip JSON uploads {"detail":[records]} at /collect
 * (records), /collect/error/<appId> (errors) and /collect/anr/<appId> (ANRs), keeps the records
 * by path and answers one line.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class CollectorRoute {
    /** The records received, by request path. */
    private static final Map<String, List<JSONObject>> RECEIVED = new HashMap<String, List<JSONObject>>();

    private CollectorRoute() {
    }

    static void register(HttpServer server) {
        server.createContext("/collect", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                byte[] body = StandInServer.bytes(ex.getRequestBody());
                String text;
                try {
                    text = new String(StandInServer.bytes(new GZIPInputStream(new ByteArrayInputStream(body))), "UTF-8");
                } catch (IOException e) {
                    StandInServer.reply(ex, 200, "no gzip\n");
                    return;
                }
                List<JSONObject> records = new ArrayList<JSONObject>();
                try {
                    // The client writes each ' as the text \x27.
                    JSONArray detail = new JSONObject(text.replace("\\x27", "'")).getJSONArray("detail");
                    for (int i = 0; i < detail.length(); i++) {
                        records.add(detail.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    StandInServer.reply(ex, 400, "bad json: " + e.getMessage() + "\n");
                    return;
                }
                add(ex.getRequestURI().getPath(), records);
                StandInServer.reply(ex, 200, "ok " + records.size() + "\n");
            }
        });
    }

    private static synchronized void add(String path, List<JSONObject> records) {
        if (!RECEIVED.containsKey(path)) {
            RECEIVED.put(path, new ArrayList<JSONObject>());
        }
        RECEIVED.get(path).addAll(records);
    }

    /** The records received at a path, e.g. "/collect" or "/collect/error/tinker". */
    public static synchronized List<JSONObject> received(String path) {
        return RECEIVED.containsKey(path) ? new ArrayList<JSONObject>(RECEIVED.get(path)) : new ArrayList<JSONObject>();
    }

    public static synchronized void clear() {
        RECEIVED.clear();
    }
}
