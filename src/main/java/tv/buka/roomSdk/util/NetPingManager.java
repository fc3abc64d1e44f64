/*
 * Measures network delay by timing TCP connects. The constructor fixes the target host and port
 * once. startGetDelay then starts a daemon thread that, on each cycle, checks connectivity, times
 * a connect and reports either a delay or an error to the listener. Listener calls come from that
 * thread, not the main thread, and each call to startGetDelay starts another loop.
 */
package tv.buka.roomSdk.util;

import android.content.Context;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * Measures the network delay to a host once a second: the time a TCP connection to it takes.
 * Results arrive on one background thread. With the setting buka.server set, the server it names
 * is measured instead of the host.
 */
public class NetPingManager {
    private static final int PERIOD_MS = 1000;
    private static final int TIMEOUT_MS = 3000;

    private final Context mContext;
    private final String mHost;
    private final int mPort;
    private final IOnNetPingListener mListener;

    public NetPingManager(Context context, String host, IOnNetPingListener listener) {
        this.mContext = context;
        this.mListener = listener;
        String server = System.getProperty("buka.server");
        if (server != null) {
            URI uri = URI.create(server);
            this.mHost = uri.getHost();
            this.mPort = uri.getPort() > 0 ? uri.getPort() : 80;
        } else {
            this.mHost = host;
            this.mPort = 80;
        }
    }

    public void startGetDelay() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    long begin = System.currentTimeMillis();
                    if (PackageUtil.isNetWorkConnected(mContext)) {
                        // The connect can block for up to TIMEOUT_MS, so a cycle may run longer
                        // than PERIOD_MS.
                        Long delay = ping();
                        if (delay == null) {
                            mListener.onError();
                        } else {
                            mListener.ontDelay(delay);
                        }
                    } else {
                        mListener.onError();
                    }
                    try {
                        // Sleeps only for the rest of the second: a 250 ms cycle sleeps 750 ms,
                        // and a 3000 ms cycle sleeps 0. Interrupting the thread is the only way
                        // the loop ends.
                        Thread.sleep(Math.max(0, PERIOD_MS - (System.currentTimeMillis() - begin)));
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "NetPingManager");
        thread.setDaemon(true);
        thread.start();
    }

    /** Delay in ms, or null when the host can't be reached. */
    private Long ping() {
        Socket socket = new Socket();
        try {
            long begin = System.nanoTime();
            socket.connect(new InetSocketAddress(mHost, mPort), TIMEOUT_MS);
            // nanoTime is unaffected by wall-clock changes; 42,000,000 ns becomes 42 ms.
            return (System.nanoTime() - begin) / 1000000;
        } catch (Exception e) {
            // An unknown host, a refusal and a timeout all map to null, which the loop reports as
            // onError.
            return null;
        } finally {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }

    public interface IOnNetPingListener {
        void ontDelay(long delay);

        void onError();
    }
}
