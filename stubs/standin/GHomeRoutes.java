/*
 * Stand-in for the GHome account and payment server: the routes the GHome SDK posts its forms to
 * (channel login, order, ticket, product list), answering {"code", "message", "data"}. An app id
 * is known when ghome-products.json lists products for it.
 */
package standin;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class GHomeRoutes {
    /** GHome user ids by app id and channel account (appId/game_uin). */
    private static final Map<String, String> USERS = new ConcurrentHashMap<String, String>();
    private static final AtomicLong SEQ = new AtomicLong(10000000);

    private interface Route {
        JSONObject answer(Map<String, String> form, JSONArray products) throws Exception;
    }

    static void register(HttpServer server) {
        // Channel login: token and game_uin of the channel account -> userid, ticket, isGuest.
        server.createContext("/v1/gchannel/third/account/xxzhushou/user", handler((form, products) -> {
            String uin = form.get("game_uin");
            if (empty(form.get("token")) || empty(uin)) {
                return answer(2, "token and game_uin are required", null);
            }
            String userid = USERS.computeIfAbsent(form.get("appId") + "/" + uin,
                    k -> String.valueOf(SEQ.incrementAndGet()));
            // A channel account is a full account, never a guest.
            return answer(0, "ok", new JSONObject().put("userid", userid)
                    .put("ticket", StandInServer.issueTicket(userid)).put("isGuest", false));
        }));
        // Order for a product of the app: gorder_id, money, item_name, productId.
        server.createContext("/v1/gchannel/third/pay/xxzhushou/order", handler((form, products) -> {
            if (!session(form)) {
                return answer(3, "invalid ticket", null);
            }
            for (int i = 0; i < products.length(); i++) {
                JSONObject p = products.getJSONObject(i);
                if (p.getString("productId").equals(form.get("productId"))) {
                    return answer(0, "ok", new JSONObject()
                            .put("gorder_id", "G" + SEQ.incrementAndGet())
                            .put("money", p.getString("price")).put("item_name", p.getString("name"))
                            .put("productId", p.getString("productId")));
                }
            }
            return answer(4, "unknown productId " + form.get("productId"), null);
        }));
        // A new ticket for the signed-in user.
        server.createContext("/v1/gchannel/ticket", handler((form, products) -> session(form)
                ? answer(0, "ok", new JSONObject().put("ticket", StandInServer.issueTicket(form.get("userid"))))
                : answer(3, "invalid ticket", null)));
        server.createContext("/v1/gchannel/product/list", handler((form, products) -> answer(0, "ok", products)));
    }

    private static HttpHandler handler(Route route) {
        return ex -> {
            try {
                Map<String, String> form = StandInServer.form(StandInServer.body(ex));
                JSONArray products = new JSONObject(StandInServer.resource("ghome-products.json"))
                        .optJSONArray(String.valueOf(form.get("appId")));
                JSONObject answer = products == null ? answer(1, "unknown appId", null)
                        : route.answer(form, products);
                StandInServer.reply(ex, 200, answer.toString());
            } catch (Exception e) {
                StandInServer.reply(ex, 500, e.toString());
            }
        };
    }

    /** True when the ticket was issued to the userid. */
    private static boolean session(Map<String, String> form) {
        String userid = StandInServer.userOfTicket(form.get("ticket"));
        return userid != null && userid.equals(form.get("userid"));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static JSONObject answer(int code, String message, Object data) throws Exception {
        return new JSONObject().put("code", code).put("message", message).put("data", data);
    }
}
