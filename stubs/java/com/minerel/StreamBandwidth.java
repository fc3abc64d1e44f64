/* Stand-in for the media engine's bandwidth table (not the real engine): the last send figure and the receive figure per stream. */
package com.minerel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StreamBandwidth {
    private static final StreamBandwidth instance = new StreamBandwidth();
    private volatile long sendBandwidth;
    private final Map<Long, Long> recvBandwidth = new ConcurrentHashMap<Long, Long>();

    public static StreamBandwidth GetInstance() {
        return instance;
    }

    public void UpdateSendBandwidth(long send) {
        sendBandwidth = send;
    }

    public void UpdateBandwidth(long streamId, long recv) {
        recvBandwidth.put(streamId, recv);
    }
}
