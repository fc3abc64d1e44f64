package tv.buka.roomSdk.db;

/**
 * A stored normal-level log record.
 */
public class LogNormalBean {
    private final String log;

    public LogNormalBean(String log) {
        this.log = log;
    }

    /** The record's JSON text. */
    public String getLog() {
        return log;
    }
}
