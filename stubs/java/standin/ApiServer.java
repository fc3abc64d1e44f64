/* Stand-in for the REST API server (not the real service): users, courses, chapters, rooms, search, uploads, logs. */
package standin;

import com.sun.net.httpserver.HttpServer;

final class ApiServer {
    private ApiServer() {
    }

    static void register(HttpServer http) {
    }
}
