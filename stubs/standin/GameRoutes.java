package standin;

import com.sun.net.httpserver.HttpServer;

final class GameRoutes {
    static void register(HttpServer server) {
    }
}
