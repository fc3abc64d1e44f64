package tv.buka.roomSdk.pushlog.bean;

/**
 * One bandwidth sample of the media engine, in kbit/s.
 */
public class BandBean {
    private long send;
    private long recv;

    public BandBean(long send, long recv) {
        this.send = send;
        this.recv = recv;
    }

    public long getSend() {
        return send;
    }

    public long getRecv() {
        return recv;
    }
}
