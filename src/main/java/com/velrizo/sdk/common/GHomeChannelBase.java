/*
 * Runs the GHome login, order, ticket and product calls on top of a channel SDK that a subclass
 * plugs in through the abstract hooks. initialize stores the app id that heads every server form.
 * login first runs the channel's own sign-in, then posts its token to the login URL and keeps the
 * returned userid and ticket as the session. pay and getTicket need that session and answer a
 * login error without it; logout clears it. Every server exchange goes through post, which runs on
 * a new thread and reaches the game's callback through doCallback on the UI thread.
 */
package com.velrizo.sdk.common;

import android.app.Activity;

import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.log.LogDebugger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The GHome flow over a channel SDK: the channel signs the user in and pays, the GHome server
 * turns the channel's account into a GHome session (userid and ticket) and makes the orders. A
 * channel fills the abstract hooks.
 */
public abstract class GHomeChannelBase extends GHomeApiBase {
    /**
     * These paths are appended to Config.DOMAIN, whereas the login and order URLs come whole from
     * the channel.
     */
    private static final String TICKET_URL = "/v1/gchannel/ticket";
    private static final String PRODUCT_URL = "/v1/gchannel/product/list";
    /**
     * Set by initialize and sent as appId in every form. Before initialize it is null, which
     * request sends as an empty value.
     */
    private String mAppId;
    // The GHome session, set by a successful login and ended by logout.
    private volatile String mUserId;
    /**
     * Volatile because the login answer writes both fields on post's worker thread, while pay and
     * getTicket read them on the caller's thread. Only mTicket is checked for a session.
     */
    private volatile String mTicket;

    /**
     * Receives appId and the channel key under clientSecrectKey, along with the game's callback
     * unchanged, so the channel decides what initialization reports.
     */
    protected abstract void channelInitialUI(Activity activity, Map<String, String> data,
                                             IGHomeApi.Callback callback);

    /** Delivers the channel account's "token" and "game_uin" with code 0. */
    protected abstract void channelLoginUI(Activity activity, IGHomeApi.Callback callback);

    /**
     * Called after the session has already been cleared; the game's callback is handed straight to
     * the channel.
     */
    protected abstract void channelLogoutUI(Activity activity, IGHomeApi.Callback callback);

    /** Pays the GHome order: gorder_id, money, item_name and productId. */
    protected abstract void channelPayUI(Activity activity, Map<String, String> data,
                                         IGHomeApi.Callback callback);

    /**
     * Sent as the channel field in the login and order forms.
     */
    public abstract String getChannelCode();

    protected abstract String getChannelKey();

    /**
     * Sent as channelSdkVersion in the login form; getGalmeRaVersion below is sent as sdkVersion.
     */
    protected abstract String getChannelSDKVersion();

    protected abstract String getGalmeRaVersion();

    /**
     * These are full URLs, unlike the ticket and product paths that are joined to Config.DOMAIN.
     */
    protected abstract String getLoginUrl();

    protected abstract String getOrderUrl();

    @Override
    public void initialize(Activity activity, String appId, IGHomeApi.Callback callback) {
        // Every form built later starts with this id, so initialize has to come before the other
        // calls.
        mAppId = appId;
        Map<String, String> data = new HashMap<>();
        data.put("appId", appId);
        data.put("clientSecrectKey", getChannelKey());
        channelInitialUI(activity, data, callback);
    }

    @Override
    public void login(final Activity activity, final IGHomeApi.Callback callback) {
        // This wrapper sits between the channel's sign-in and the game: a channel failure passes
        // through unchanged, and success starts the server exchange.
        channelLoginUI(activity, new IGHomeApi.Callback() {
            @Override
            public void callback(int code, String msg, Map<String, String> data) {
                // A channel failure reaches the game with the channel's own code and message, not
                // -10869608.
                if (code != 0) {
                    doCallback(activity, callback, code, msg, data);
                    return;
                }
                // -10869608 is what the game gets if this request or its JSON fails.
                post(activity, getLoginUrl(), form("token", data.get("token"),
                        "game_uin", data.get("game_uin"), "channel", getChannelCode(),
                        "channelSdkVersion", getChannelSDKVersion(),
                        "sdkVersion", getGalmeRaVersion()), -10869608, callback, new Answer() {
                    @Override
                    public void onAnswer(JSONObject json) throws JSONException {
                        // A reply without a data object throws a JSONException, which post turns
                        // into -10869608. Every field of the data object reaches the game as a
                        // string.
                        Map<String, String> user = toMap(json.getJSONObject("data"));
                        // The session is stored before the game hears of success, so a pay started
                        // from the callback already sees it.
                        mUserId = user.get("userid");
                        mTicket = user.get("ticket");
                        doCallback(activity, callback, 0, json.optString("message"), user);
                    }
                });
            }
        });
    }

    @Override
    public void logout(Activity activity, IGHomeApi.Callback callback) {
        // The session is cleared first and regardless of how the channel's logout ends; after
        // this, pay and getTicket get the login-required reply.
        mUserId = null;
        mTicket = null;
        channelLogoutUI(activity, callback);
    }

    @Override
    public void pay(final Activity activity, String orderId, String areaId, String productId,
                    String extend, final IGHomeApi.Callback callback) {
        // Without a ticket the game receives -10869608 and no request is made.
        if (notLoggedIn(activity, callback)) {
            return;
        }
        // The form carries the session plus the game's order fields; null fields are sent as empty
        // values, and a failure ends in -10869604.
        post(activity, getOrderUrl(), form("userid", mUserId, "ticket", mTicket,
                "orderId", orderId, "areaId", areaId, "productId", productId, "extend", extend,
                "channel", getChannelCode()), -10869604, callback, new Answer() {
            @Override
            public void onAnswer(JSONObject json) throws JSONException {
                // channelPayUI receives the server's order fields, such as gorder_id and money, as
                // strings.
                final Map<String, String> order = toMap(json.getJSONObject("data"));
                // onAnswer runs on post's worker thread, so the channel's pay hook is moved onto
                // the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The game's callback goes to the channel, so the final payment code is
                        // the channel's.
                        channelPayUI(activity, order, callback);
                    }
                });
            }
        });
    }

    @Override
    public void getTicket(final Activity activity, String gameId, String areaId,
                          final IGHomeApi.Callback callback) {
        if (notLoggedIn(activity, callback)) {
            return;
        }
        // A ticket for the given game and area. Request failures report -10869608, the same code
        // as login.
        post(activity, Config.DOMAIN + TICKET_URL, form("userid", mUserId, "ticket", mTicket,
                "gameId", gameId, "areaId", areaId), -10869608, callback, new Answer() {
            @Override
            public void onAnswer(JSONObject json) throws JSONException {
                // The fields of the data object reach the game as strings.
                doCallback(activity, callback, 0, json.optString("message"),
                        toMap(json.getJSONObject("data")));
            }
        });
    }

    @Override
    public void getProductConfig(final Activity activity, final IGHomeApi.Callback callback) {
        // The product list serves payment, so a failed request reports the pay failure code.
        post(activity, Config.DOMAIN + PRODUCT_URL, form(), -10869604, callback, new Answer() {
            @Override
            public void onAnswer(JSONObject json) throws JSONException {
                // The callback data is a flat string map, so the product array is passed as its
                // JSON text under the key data. No session is needed, since the form holds only
                // appId.
                Map<String, String> data = new HashMap<>();
                data.put("data", json.getJSONArray("data").toString());
                doCallback(activity, callback, 0, json.optString("message"), data);
            }
        });
    }

    @Override
    public void doExtend(Activity activity, int extendCommand, Map<String, String> kInfo,
                         IGHomeApi.Callback callback) {
        // Every command goes to doExtendUI, which a channel can override.
        doExtendUI(activity, extendCommand, kInfo, callback);
    }

    /** Logs the command; a channel that supports none answers -10869613. */
    public void doExtendUI(Activity activity, int extendCommand, Map<String, String> kInfo,
                           IGHomeApi.Callback callback) {
        LogDebugger.println("doExtend " + extendCommand + " " + kInfo);
        // Replies with -10869613, its message and an empty map, after logging the command and its
        // info.
        doCallback(activity, callback, -10869613, Constants.getErrorMsg(-10869613), EMPTY_MAP);
    }

    /**
     * Only mTicket is checked. The method returns true after telling the game to log in first,
     * with code -10869608.
     */
    private boolean notLoggedIn(Activity activity, IGHomeApi.Callback callback) {
        if (mTicket == null) {
            doCallback(activity, callback, -10869608, "请先登录", EMPTY_MAP);
            return true;
        }
        return false;
    }

    /** The app id and the given key, value pairs. */
    private Map<String, String> form(String... pairs) {
        // LinkedHashMap keeps appId first and the pairs in the order given, which is the order of
        // the posted body.
        Map<String, String> form = new LinkedHashMap<>();
        form.put("appId", mAppId);
        // Arguments alternate key, value: form("gameId", "1") yields appId then gameId=1. An odd
        // count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            form.put(pairs[i], pairs[i + 1]);
        }
        return form;
    }

    /**
     * The success handler for post. It runs on the worker thread, and a JSONException it throws
     * ends in post's failCode reply.
     */
    private interface Answer {
        void onAnswer(JSONObject json) throws JSONException;
    }

    /**
     * Posts the form to the GHome server on a background thread. An answer {"code": 0, "message",
     * "data"} goes to the Answer; any other code reaches the callback with the server's message; a
     * request that fails ends with failCode.
     */
    private void post(final Activity activity, final String url, final Map<String, String> form,
                      final int failCode, final IGHomeApi.Callback callback, final Answer answer) {
        // Each request gets its own thread, because Android forbids network access on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty or non-JSON body throws a JSONException and so ends in failCode.
                    JSONObject json = new JSONObject(request(url, form));
                    // Logging uses the opt getters so it cannot throw before the strict read
                    // below; a reply without code fails on getInt.
                    LogDebugger.println(url + " -> " + json.optInt("code") + " " + json.optString("message"));
                    int code = json.getInt("code");
                    if (code == 0) {
                        answer.onAnswer(json);
                    } else {
                        // A non-zero server code passes through: {"code":5,"message":"m"} reaches
                        // the game as 5 and "m" with an empty map.
                        doCallback(activity, callback, code, json.optString("message"), EMPTY_MAP);
                    }
                } catch (IOException | JSONException e) {
                    LogDebugger.println(url + " failed: " + e);
                    // Connection failures, timeouts, HTTP error statuses and bad JSON all end
                    // here, with failCode and its Constants message.
                    doCallback(activity, callback, failCode, Constants.getErrorMsg(failCode),
                            EMPTY_MAP);
                }
            }
        }).start();
    }

    private static String request(String url, Map<String, String> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            // The body is key=value pairs joined by &. Values are URL-encoded and null values are
            // sent empty; keys are not encoded. appId 1 and gameId "a b" give appId=1&gameId=a+b.
            body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting and reading are each limited to 10 seconds.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Enabling output makes the connection send a POST.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // The \A delimiter makes Scanner read the whole stream as one token; an empty body
            // gives "".
            Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
            return in.hasNext() ? in.next() : "";
        } finally {
            // Disconnecting in finally releases the connection even when writing or reading
            // throws.
            conn.disconnect();
        }
    }

    /**
     * Flattens one level into strings: numbers become their decimal text, and nested objects or
     * arrays become their JSON text.
     */
    private static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.optString(key));
        }
        return map;
    }
}
