package io.renvaza.event;

/**
 * Mutable event. A new one has a negative (unset) time, which ResultSet.add stamps; the copy
 * constructor takes the version and time from any Event.
 */
public abstract class MEvent implements Event {

    private int version;
    private long time = -1;

    protected MEvent() {}

    protected MEvent(Event e) {
        version = e.getVersion();
        time = e.getTime();
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Wraps this event as a QEvent, the form that is encoded and stored.
     */
    public abstract QEvent toQEvent();
}
