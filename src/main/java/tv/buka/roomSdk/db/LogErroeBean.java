package tv.buka.roomSdk.db;

/**
 * A stored error-level log record.
 */
public class LogErroeBean {
    private final String log;

    public LogErroeBean(String log) {
        this.log = log;
    }

    /** The record's JSON text. */
    public String getLog() {
        return log;
    }
}
