/*
 * Generic request holding only the shared request fields; converting it to an MEvent throws.
 */
package io.renvaza.event;

public class QRawRequest extends QRequest<Request> {
    public QRawRequest(Request event) {
        super(event);
    }

    public QRawRequest(byte[] buffer, int offset, int length) {
        super(buffer, offset, length);
    }

    @Override
    public MEvent toMEvent() {
        throw new RuntimeException();
    }
}
