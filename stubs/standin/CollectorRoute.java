package standin;

import com.sun.net.httpserver.HttpServer;

final class CollectorRoute {
    static void register(HttpServer server) {
    }
}
