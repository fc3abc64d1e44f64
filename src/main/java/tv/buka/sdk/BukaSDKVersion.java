package tv.buka.sdk;

/** The signalling protocol version the SDK speaks; its code goes into the media user id. */
public enum BukaSDKVersion {
    BukaSDKVersion3(3);

    private final int code;

    BukaSDKVersion(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
