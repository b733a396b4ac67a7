package standin;

import com.sun.net.httpserver.HttpServer;

final class GHomeRoutes {
    static void register(HttpServer server) {
    }
}
