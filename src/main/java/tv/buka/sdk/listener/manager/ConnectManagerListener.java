/*
 * App-facing API of the signalling connection. connect takes the user id and session extension and
 * answers through its ReceiptListener; once it succeeds, getSession returns the session whose
 * token the HTTP calls carry.
 */
package tv.buka.sdk.listener.manager;

import java.util.List;

import tv.buka.sdk.entity.Session;
import tv.buka.sdk.listener.ConnectListener;
import tv.buka.sdk.listener.ReceiptListener;

/** The signalling connection: connect a user, its session, its listeners, the servers. */
public interface ConnectManagerListener {
    /**
     * In BaseConnectManager, connected means a Session is set; isConnecting covers the period
     * before one arrives.
     */
    boolean isConnect();

    boolean isConnecting();

    void connect(String useId, String sessionExtend, ReceiptListener<?> receiptListener);

    void disconnect();

    Session getSession();

    List<String> getServerArr();

    /**
     * Takes one of the entries getServerArr returns.
     */
    void changeServer(String ip);

    void onServerArrChanged();

    void addListener(ConnectListener listener);

    void removeListener(ConnectListener listener);
}
