/*
 * Generic event holding only the base event fields; converting it to an MEvent throws.
 */
package io.renvaza.event;

public class QRawEvent extends QEvent<Event> {
    public QRawEvent(Event event) {
        super(event);
    }

    public QRawEvent(byte[] buffer, int offset, int length) {
        super(buffer, offset, length);
    }

    @Override
    public MEvent toMEvent() {
        throw new RuntimeException();
    }
}
