/* Stand-in for the signalling server (not the real service): its HTTP calls and its TCP packet link. */
package standin;

import com.sun.net.httpserver.HttpServer;

final class SignalServer {
    private SignalServer() {
    }

    static void register(HttpServer http) {
    }
}
