/*
 * Formats an event ID or an ID span as text: event ID 10 with 3 items gives "10 - 12", and counts
 * below 2 give "10".
 */
package io.renvaza.event;

public class EventIdUtils {

    public static String range(long eventId, int itemCount) {
        if (itemCount > 1) {
            return String.format("%d - %d", eventId, eventId + itemCount - 1);
        } else {
            return String.format("%d", eventId);
        }
    }

    public static String range(QChannelMessage msg) {
        return range(msg.getEventId(), msg.getItemCount());
    }
}
