/*
 * Turns each connectivity broadcast into one listener call with the active network's
 * ConnectivityManager type, or -1 when nothing is connected.
 */
package tv.buka.roomSdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network change (CONNECTIVITY_ACTION) receiver. It reports the type of the active network
 * (ConnectivityManager.TYPE_*), or -1 when there is none.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    private NetContentListener mNetContentListener;

    public void setNetContentListener(NetContentListener listener) {
        mNetContentListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before a listener is set are dropped, not queued.
        if (mNetContentListener == null) return;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is still connecting also reports -1.
        mNetContentListener.netStatus(info != null && info.isConnected() ? info.getType() : -1);
    }

    public interface NetContentListener {
        void netStatus(int netType);
    }
}
