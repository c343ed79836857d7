package app.game.state;

/**
 * One line of the EventLog: when it was added, its text and its kind (the level StatusFragment
 * filters by).
 */
public class LogEntry {

    public long timestamp;
    public String text;
    public int kind;

    public LogEntry(long timestamp, String text, int kind) {
        this.timestamp = timestamp;
        this.text = text;
        this.kind = kind;
    }
}
