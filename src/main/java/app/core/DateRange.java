package app.core;

/**
 * A span of time; both ends belong to it.
 */
public class DateRange {
    private final AlarmTime from;
    private final AlarmTime to;

    public DateRange(AlarmTime from, AlarmTime to) {
        this.from = from;
        this.to = to;
    }

    public DateRange(long from, long to, Zone zone) {
        this(new AlarmTime(from, zone), new AlarmTime(to, zone));
    }

    public AlarmTime getFrom() {
        return from;
    }

    public AlarmTime getTo() {
        return to;
    }

    public AlarmTime getStart() {
        return from;
    }

    public AlarmTime getEnd() {
        return to;
    }

    /**
     * True when the two spans share at least one instant.
     */
    public boolean overlaps(DateRange other) {
        return from.getMillis() <= other.to.getMillis() && other.from.getMillis() <= to.getMillis();
    }

    /**
     * The part of this span that also lies in the synchronised span.
     */
    public DateRange withSyncRange(DateRange syncRange) {
        AlarmTime start = from.getMillis() >= syncRange.from.getMillis() ? from : syncRange.from;
        AlarmTime end = to.getMillis() <= syncRange.to.getMillis() ? to : syncRange.to;
        return new DateRange(start, end);
    }

    @Override
    public String toString() {
        return "DateRange{" + from + " - " + to + '}';
    }
}
