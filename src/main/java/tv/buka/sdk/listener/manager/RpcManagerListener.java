package tv.buka.sdk.listener.manager;

import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.listener.RpcListener;

/** Room commands to the whole room or one session. */
public interface RpcManagerListener {
    void sendBroadcastRpc(String message, long type, int flag, ReceiptListener<Object> receiptListener);

    void sendUnicastRpc(String message, long type, int flag, String toSessionId, ReceiptListener<Object> receiptListener);

    /** Sent on the socket for low latency; the listener gets no result. */
    void sendBroadcastRpcWithSocket(String message, long type, int flag, ReceiptListener<Object> receiptListener);

    void addListener(RpcListener listener);

    void removeListener(RpcListener listener);
}
