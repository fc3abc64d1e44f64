/*
 * Takes the fields of the session packet as fastjson fills them and turns them into the SDK's
 * Session for the rest of the code.
 */
package tv.buka.sdk.v3.entity.pkg;

import tv.buka.sdk.entity.Session;

/** 'R': the session the server opened for this socket, and the port of its HTTP side. */
public class SessionBean {
    private String session_id;
    private String session_token;
    private String server_ip;
    /**
     * Stays 0 when the packet has no server_port, since fastjson leaves an int field at its
     * default.
     */
    private int server_port;

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getSession_token() {
        return session_token;
    }

    public void setSession_token(String session_token) {
        this.session_token = session_token;
    }

    public String getServer_ip() {
        return server_ip;
    }

    public void setServer_ip(String server_ip) {
        this.server_ip = server_ip;
    }

    public int getServer_port() {
        return server_port;
    }

    public void setServer_port(int server_port) {
        this.server_port = server_port;
    }

    /**
     * Copies id, token and IP into a new Session; server_port is not copied, so the HTTP port can
     * be read only from this bean.
     */
    public Session toSession() {
        Session session = new Session();
        session.setSession_id(session_id);
        session.setSession_token(session_token);
        session.setServer_ip(server_ip);
        return session;
    }
}
