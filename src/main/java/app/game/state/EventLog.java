/*
 * Keeps two in-memory lists: typed events with caller-given timestamps, and text entries with a
 * kind stamped by DateFormats.getCurrentTimeMillis. It also records its creation time. addLogEntry
 * holds the entry list at 100, formatLog prints entries newest first as one "HH:mm:ss.SSS: text"
 * line each, and hasRecentSecondEvent reads the last four events.
 */
package app.game.state;

import java.util.ArrayList;

import app.util.DateFormats;

public class EventLog {

    private ArrayList events;
    private ArrayList entries;
    private long startTime;
    private long baseTime;

    public EventLog() {

        this.events = new ArrayList();
        this.entries = new ArrayList();
        this.startTime = DateFormats.getCurrentTimeMillis();
    }

    public void addEvent(long timestamp, TimedEvent.eventType type) {

        TimedEvent event = new TimedEvent(timestamp, type);
        this.events.add(event);
    }

    public void addLogEntry(String text, int kind) {

        long stamp = DateFormats.getCurrentTimeMillis();
        LogEntry entry = new LogEntry(stamp, text, kind);
        this.entries.add(entry);

        int max = 100;
        // Each add can pass the cap by only one, so one pass drops the oldest: at 101 entries, i=0
        // removes index 0, and then 1 < 0 ends the loop.
        if (entries.size() > max) {
            for (int i = 0; i < (entries.size() - max); i++)
                this.entries.remove(i);
        }
    }

    public void clearEntries() {

        this.entries.clear();
    }

    /**
     * Needs four or more events; true when the newest is the second type and came less than 2000
     * after the fourth newest, so four events fall within that span.
     */
    public boolean hasRecentSecondEvent() {

        if (this.events.size() > 3) {
            TimedEvent newest = (TimedEvent) this.events.get(this.events.size() - 1);
            TimedEvent fourthNewest = (TimedEvent) this.events.get(this.events.size() - 4);
            if (newest.type == TimedEvent.eventType.B_TYPE_SECOND && newest.timestamp - fourthNewest.timestamp < 2000)
                return true;
        }

        return false;
    }

    public long getBaseTime() {

        return this.baseTime;
    }

    public String formatLog(int kind) {

        String log = "";
        for (int i = entries.size() - 1; i >= 0; --i) {
            LogEntry entry = (LogEntry) this.entries.get(i);

            // kind 0 lists entries of every kind
            if (kind != 0) {
                if (entry.kind != kind)
                    continue;
            }

            String time = DateFormats.formatTimestamp(entry.timestamp, "HH:mm:ss.SSS");
            log += time + ": " + entry.text + System.getProperty("line.separator");
        }

        return log;
    }

    public long getStartTime() {

        return this.startTime;
    }

    @Override
    public String toString() {

        return "count=" + this.entries.size();
    }
}
