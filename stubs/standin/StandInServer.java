/*
 * Stand-in for the servers the SDKs talk to (the GHome account and payment server, the game server
 * and the TellaNix collector): one small HTTP server on 127.0.0.1, started by the tests and the run.
 * Its routes are in GHomeRoutes, GameRoutes and CollectorRoute.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class StandInServer {
    /** Tickets that the GHome routes issued, to the user each belongs to. */
    private static final Map<String, String> TICKETS = new ConcurrentHashMap<String, String>();
    private static HttpServer server;
    private static String address;

    private StandInServer() {
    }

    /**
     * Starts the server once in this JVM on a free port and points the SDKs' settings at it
     * (the system properties ghome.domain, gamesdk.url and tellanix.url); returns its address.
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            GHomeRoutes.register(server);
            GameRoutes.register(server);
            CollectorRoute.register(server);
            server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stand-in server");
                    t.setDaemon(true);
                    return t;
                }
            }));
            server.start();
            address = "http://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty("ghome.domain", address);
            System.setProperty("gamesdk.url", address);
            System.setProperty("tellanix.url", address);
        }
        return address;
    }

    public static String issueTicket(String userid) {
        return issueTicket(userid, UUID.randomUUID().toString());
    }

    /** Issues the given ticket, one that may hold characters such as '+', '/', '=' and '&'. */
    public static String issueTicket(String userid, String ticket) {
        TICKETS.put(ticket, userid);
        return ticket;
    }

    /** The user a ticket was issued to, or null for a ticket this server never issued. */
    static String userOfTicket(String ticket) {
        return ticket == null ? null : TICKETS.get(ticket);
    }

    static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String body(HttpExchange ex) throws IOException {
        return new String(bytes(ex.getRequestBody()), "UTF-8");
    }

    /** Decodes key=value pairs joined by '&' (a form body or a query string). */
    static Map<String, String> form(String text) throws IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    static Map<String, String> query(HttpExchange ex) throws IOException {
        return form(ex.getRequestURI().getRawQuery());
    }

    static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static void reply(HttpExchange ex, int status, String text) throws IOException {
        reply(ex, status, text.getBytes("UTF-8"));
    }

    /** The text of a data file beside this class. */
    static String resource(String name) {
        Scanner s = new Scanner(StandInServer.class.getResourceAsStream(name), "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
