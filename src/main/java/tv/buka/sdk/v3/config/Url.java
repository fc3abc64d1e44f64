package tv.buka.sdk.v3.config;

/**
 * The signalling server's HTTP calls. They go to the HTTP side of the server the socket is on, which
 * the session packet names; sessionSubscribe learns it, so it comes first on every connection.
 */
public class Url {
    private static final Url instance = new Url();
    private String signalHost;

    public static Url getInstance() {
        return instance;
    }

    public String sessionSubscribe(String ip, int port) {
        signalHost = "http://" + ip + ":" + port + "/signal";
        return signalHost + "/session/subscribe";
    }

    public String roomPkgBroadcast() {
        return signalHost + "/room/pkg/broadcast";
    }

    public String roomPkgUnicast() {
        return signalHost + "/room/pkg/unicast";
    }

    public String sessionPkgUnicast() {
        return signalHost + "/session/pkg/unicast";
    }

    public String roomLogin() {
        return signalHost + "/room/login";
    }

    public String roomLogout() {
        return signalHost + "/room/logout";
    }

    public String userGet() {
        return signalHost + "/user/get";
    }

    public String userList() {
        return signalHost + "/user/list";
    }

    public String userUpdate() {
        return signalHost + "/user/update";
    }

    public String chatBroadcast() {
        return signalHost + "/chat/broadcast";
    }

    public String rpcBroadcast() {
        return signalHost + "/rpc/broadcast";
    }

    public String rpcUnicast() {
        return signalHost + "/rpc/unicast";
    }

    public String statusAdd() {
        return signalHost + "/status/add";
    }

    public String statusDelete() {
        return signalHost + "/status/delete";
    }
}
