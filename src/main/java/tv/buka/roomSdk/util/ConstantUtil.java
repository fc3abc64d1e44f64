package tv.buka.roomSdk.util;

/**
 * Shared addresses and process-wide flags.
 */
public class ConstantUtil {
    /** Whiteboard page loaded as the room's first document. */
    public static final String WHITE_BOARD = "https://api.example/whiteboard/index.html";
    /** Course details page of a paid course. */
    public static final String PAY_COURSEDETAILS_URL = "https://api.example/pay/coursedetails";

    /** True while the room samples media logs; the sampler threads read it. */
    public static volatile boolean isInRoom = false;
    /** True while the room screen handles the connection itself, so BaseActivity skips its listener. */
    public static boolean isRemoveConnectListener = false;
    /** Set when the screen turns off in the room, cleared on unlock. */
    public static boolean isScreenOn = false;
}
