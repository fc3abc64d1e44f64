/*
 * Folds wired-headset plug broadcasts and Bluetooth connection-state broadcasts into one boolean
 * callback, which is given to the constructor and called without a null check.
 */
package tv.buka.roomSdk.receiver;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Headset receiver: a wired headset plugged in or out (ACTION_HEADSET_PLUG, extra "state" 1/0),
 * or a Bluetooth headset connected or disconnected.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {
    private final HeadsetPlugListener mListener;

    public HeadsetPlugReceiver(HeadsetPlugListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            // A plug broadcast without a state extra is ignored rather than read as an unplug.
            if (intent.hasExtra("state")) {
                mListener.onHeadsetPlug(intent.getIntExtra("state", 0) == 1);
            }
        } else {
            // Any action other than the wired plug is read as a Bluetooth state change, and a
            // missing extra counts as disconnected.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            // Intermediate states such as connecting or disconnecting trigger no call, so the
            // listener only sees settled states.
            if (state == BluetoothProfile.STATE_CONNECTED) {
                mListener.onHeadsetPlug(true);
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                mListener.onHeadsetPlug(false);
            }
        }
    }

    public interface HeadsetPlugListener {
        void onHeadsetPlug(boolean isPlug);
    }
}
