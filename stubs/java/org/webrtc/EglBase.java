/* Stand-in for WebRTC's EglBase (the served AAR holds only native code): a shared drawing context with no GL behind it. */
package org.webrtc;

public class EglBase {
    /** The context renderers are initialised on. */
    public interface Context {
    }

    private final Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }
}
