/*
 * Shows a short toast from any thread by moving the call onto the main thread.
 */
package tv.buka.roomSdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A short toast, shown on the main thread whichever thread asks for it.
 */
public class ToastUtils {

    public static void showToast(final Context context, final String msg) {
        // Off the main thread the method re-posts itself to the main looper and returns; when the
        // posted call runs, it passes this check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, msg);
                }
            });
            return;
        }
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
