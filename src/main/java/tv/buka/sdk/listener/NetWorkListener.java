package tv.buka.sdk.listener;

/** The answer of one HTTP request, on the main thread; tag is the caller's. */
public interface NetWorkListener {
    void requestDidSuccess(String res, int tag);

    void requestDidFailed(int tag);
}
