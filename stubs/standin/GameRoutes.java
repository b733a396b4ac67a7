/*
 * Stand-in for the game server of the single-game GameSDK (com.galmera.sdk.singlegame.Config's
 * URLs): login by a ticket that the GHome routes issued, each user's undelivered orders and awards
 * (from game-orders.json, for the user's area, less those the user has reported), the reports, and
 * the user's save data at the docurl the login gives, checked against the X-Auth-Token header.
 * Answers are JSON {"code", "message", "data"}: 0 ok, 1 bad request, 66 unknown ticket, 67 unknown
 * gtoken, 68 no save data.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class GameRoutes {
    private static final String SAVEDATA = "/gamesdk/savedata/";
    /** gtoken -> userid, for every login. */
    private static final Map<String, String> GTOKENS = new ConcurrentHashMap<String, String>();
    /** Users who have logged in to the game. */
    private static final Set<String> PLAYED = ConcurrentHashMap.newKeySet();
    /** "orders/userid" or "awards/userid" -> the orderIds reported. */
    private static final Map<String, Set<String>> REPORTED = new ConcurrentHashMap<String, Set<String>>();
    private static final Map<String, byte[]> SAVES = new ConcurrentHashMap<String, byte[]>();

    private interface Route {
        void handle(HttpExchange ex) throws IOException, JSONException;
    }

    static void register(HttpServer server) {
        route(server, "/gamesdk/login", GameRoutes::login);
        route(server, "/gamesdk/order/undelivered", ex -> list(ex, "orders"));
        route(server, "/gamesdk/award/list", ex -> list(ex, "awards"));
        route(server, "/gamesdk/order/report", ex -> report(ex, "orders"));
        route(server, "/gamesdk/award/report", ex -> report(ex, "awards"));
        route(server, SAVEDATA, GameRoutes::savedata);
    }

    private static void route(HttpServer server, String path, Route route) {
        server.createContext(path, ex -> {
            try {
                route.handle(ex);
            } catch (JSONException e) {
                answer(ex, 400, 1, "bad request: " + e.getMessage(), null);
            }
        });
    }

    /** GET ?ticket=..&appid=..&areaid=..: a new gtoken for the ticket's user. */
    private static void login(HttpExchange ex) throws IOException {
        String userid = StandInServer.userOfTicket(StandInServer.query(ex).get("ticket"));
        if (userid == null) {
            answer(ex, 401, 66, "ticket invalid", null);
            return;
        }
        String gtoken = UUID.randomUUID().toString();
        GTOKENS.put(gtoken, userid);
        String docurl = "http://" + ex.getRequestHeaders().getFirst("Host") + SAVEDATA + URLEncoder.encode(userid, "UTF-8");
        answer(ex, 200, 0, "login success", obj("userid", userid, "gtoken", gtoken, "docurl", docurl,
                "isNewUser", String.valueOf(PLAYED.add(userid))));
    }

    /** GET ?gtoken=..&areaId=..: {"productList": [the area's entries not yet reported]}. */
    private static void list(HttpExchange ex, String kind) throws IOException, JSONException {
        Map<String, String> query = StandInServer.query(ex);
        String userid = user(query.get("gtoken"));
        if (userid == null) {
            answer(ex, 401, 67, "gtoken invalid", null);
            return;
        }
        JSONArray all = new JSONObject(StandInServer.resource("game-orders.json")).getJSONObject(kind)
                .optJSONArray(query.get("areaId"));
        Set<String> reported = reported(kind, userid);
        JSONArray left = new JSONArray();
        for (int i = 0; all != null && i < all.length(); i++) {
            if (!reported.contains(all.getJSONObject(i).getString("orderId")))
                left.put(all.get(i));
        }
        answer(ex, 200, 0, "ok", obj("productList", left));
    }

    /** POST gtoken=..&orderList=[{"orderId": ..}, ..]: those orders are no longer listed. */
    private static void report(HttpExchange ex, String kind) throws IOException, JSONException {
        Map<String, String> form = StandInServer.form(StandInServer.body(ex));
        String userid = user(form.get("gtoken"));
        if (userid == null) {
            answer(ex, 401, 67, "gtoken invalid", null);
            return;
        }
        JSONArray list = new JSONArray(String.valueOf(form.get("orderList")));
        Set<String> reported = reported(kind, userid);
        for (int i = 0; i < list.length(); i++)
            reported.add(list.getJSONObject(i).getString("orderId"));
        answer(ex, 200, 0, "ok", obj("count", list.length()));
    }

    /** GET or PUT the save data of the user named in the path; X-Auth-Token must be their gtoken. */
    private static void savedata(HttpExchange ex) throws IOException {
        String userid = ex.getRequestURI().getPath().substring(SAVEDATA.length());
        if (!userid.equals(user(ex.getRequestHeaders().getFirst("X-Auth-Token")))) {
            answer(ex, 401, 67, "gtoken invalid", null);
        } else if ("PUT".equals(ex.getRequestMethod())) {
            byte[] data = StandInServer.bytes(ex.getRequestBody());
            SAVES.put(userid, data);
            answer(ex, 200, 0, "saved", obj("size", data.length));
        } else if (SAVES.containsKey(userid)) {
            StandInServer.reply(ex, 200, SAVES.get(userid));
        } else {
            answer(ex, 404, 68, "no save data", null);
        }
    }

    private static String user(String gtoken) {
        return gtoken == null ? null : GTOKENS.get(gtoken);
    }

    private static Set<String> reported(String kind, String userid) {
        return REPORTED.computeIfAbsent(kind + "/" + userid, k -> ConcurrentHashMap.newKeySet());
    }

    private static JSONObject obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2)
            map.put((String) pairs[i], pairs[i + 1]);
        return new JSONObject(map);
    }

    private static void answer(HttpExchange ex, int status, int code, String message, JSONObject data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        StandInServer.reply(ex, status, obj("code", code, "message", message, "data", data == null ? obj() : data).toString());
    }
}
