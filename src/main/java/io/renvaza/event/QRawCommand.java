/*
 * Generic command holding only the shared command fields; converting it to an MEvent throws.
 */
package io.renvaza.event;

public class QRawCommand extends QCommand<Command> {
    public QRawCommand(Command event) {
        super(event);
    }

    public QRawCommand(byte[] buffer, int offset, int length) {
        super(buffer, offset, length);
    }

    @Override
    public MEvent toMEvent() {
        throw new RuntimeException();
    }
}
