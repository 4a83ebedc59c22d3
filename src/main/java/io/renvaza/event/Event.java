package io.renvaza.event;

/**
 * Base of all events: version and time are required, and the sequence ID has a default.
 */
public interface Event  {

    /**
     * Returns the event sequence ID.
     * @return
     */
    default long getEventId() {
        // Events that do not override this report 0.
        return 0;
    }

    /**
     * Version of the event.
     * @return
     */
    int getVersion();

    /**
     * The time when the event occurred.
     * @return
     */
    long getTime();

}
