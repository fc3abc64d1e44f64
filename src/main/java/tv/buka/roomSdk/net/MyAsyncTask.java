package tv.buka.roomSdk.net;

import android.os.Handler;
import android.os.Looper;

/**
 * A task run once off the main thread: onPreExecute on the caller's thread, doInBackground on a new
 * thread, then onPostExecute on the main thread.
 */
public abstract class MyAsyncTask {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract void doInBackground();

    public abstract void onPreExecute();

    public abstract void onPostExecute();

    public void execute() {
        onPreExecute();
        new Thread(new Runnable() {
            @Override
            public void run() {
                doInBackground();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute();
                    }
                });
            }
        }).start();
    }
}
