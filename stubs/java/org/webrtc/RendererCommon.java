/* Stand-in for WebRTC's RendererCommon (the served AAR holds only native code): renderer scaling and events. */
package org.webrtc;

public class RendererCommon {
    public enum ScalingType {
        SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED
    }

    /** Told of rendered frames; the stand-in renders none. */
    public interface RendererEvents {
    }
}
