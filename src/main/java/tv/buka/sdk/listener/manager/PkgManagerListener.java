/*
 * App-facing package API. The HTTP variants and the WithSocket variants take the same arguments,
 * and packages received are kept in getPkgArr and passed to every PkgListener.
 */
package tv.buka.sdk.listener.manager;

import java.util.List;

import tv.buka.sdk.entity.Pkg;
import tv.buka.sdk.listener.PkgListener;
import tv.buka.sdk.listener.ReceiptListener;

/** Packages to the room or one session, over HTTP or the socket. */
public interface PkgManagerListener {
    /**
     * The overloads without a ReceiptListener give the caller no result.
     */
    void sendBroadcastPkg(String body);

    void sendBroadcastPkg(String body, List<String> otherThanSessionIdList, ReceiptListener<?> receiptListener);

    void sendUnicastPkg(String body, String sessionId);

    void sendUnicastPkg(String body, String sessionId, ReceiptListener<?> receiptListener);

    /**
     * Same arguments as the HTTP broadcast, but sends over the socket connection.
     */
    void sendBroadcastPkgWithSocket(String body, List<String> otherThanSessionIdList, ReceiptListener<?> receiptListener);

    void sendUnicastPkgWithSocket(String body, String sessionId, ReceiptListener<?> receiptListener);

    List<Pkg> getPkgArr();

    void addListener(PkgListener listener);

    void removeListener(PkgListener listener);
}
