/*
 * Records a timestamp and one of two event types; EventLog stores these and compares the newest
 * ones' type and time gap.
 */
package app.game.state;

public class TimedEvent {

    public long timestamp;
    public eventType type;

    public enum eventType {
        A_TYPE_FIRST("TYPE_FIRST"),
        B_TYPE_SECOND("TYPE_SECOND");

        private String eventTypeName;

        eventType(final String text) {
            this.eventTypeName = text;
        }

        /**
         * Returns the name given in the declaration, without the letter prefix, for example
         * TYPE_SECOND.
         */
        @Override
        public String toString() {
            return eventTypeName;
        }
    }

    public TimedEvent(long timestamp, eventType type) {

        this.timestamp = timestamp;
        this.type = type;
    }

    @Override
    public String toString() {
        return "=" + type;
    }
}
