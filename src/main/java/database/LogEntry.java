package database;

/**
 * One row of the log table: a text and the time it was written.
 */
public class LogEntry extends BaseRecord {
    private String text;
    private long timestamp;

    public LogEntry(String text, long timestamp) {
        this.text = text;
        this.timestamp = timestamp;
    }

    public String getText() {return text;}
    public long getTimestamp() {return timestamp;}
}
