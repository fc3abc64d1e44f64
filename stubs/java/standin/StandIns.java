/*
 * Stand-in servers on this machine (not the real services): one HTTP server that answers the REST API
 * (ApiServer) and the signalling server's HTTP calls (SignalServer), which also runs the signalling TCP server.
 * The app reaches them through the setting buka.server (a system property, for example http://127.0.0.1:18760).
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.Executors;

public final class StandIns {
    private static final String RUNNING = "standin.running";

    private StandIns() {
    }

    /** Starts the servers once per JVM on the port of the buka.server setting. */
    public static synchronized void ensureStarted() throws Exception {
        if (System.getProperty(RUNNING) != null) {
            return;
        }
        URI uri = URI.create(System.getProperty("buka.server", "http://127.0.0.1:18760"));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 50);
        http.setExecutor(Executors.newCachedThreadPool());
        ApiServer.register(http);
        SignalServer.register(http);
        http.start();
        System.setProperty(RUNNING, "true");
    }

    public static void main(String[] args) throws Exception {
        ensureStarted();
        System.out.println("stand-in servers at " + System.getProperty("buka.server", "http://127.0.0.1:18760"));
    }
}
