/*
 * Base event layout: appends a one-byte version and an eight-byte time to the QMessage fields.
 * Built from an event, dump() copies those values into the buffer after the parent's fields; built
 * from a buffer, the getters read them back.
 */
package io.renvaza.event;

import io.renvaza.qrpc.QRPCMessage;

public abstract class QEvent<E extends Event> extends QMessage<E> implements Event {
    protected static final QRPCMessage.FieldList FIELDS = new QRPCMessage.FieldList(QMessage.FIELDS);
    protected static final QRPCMessage.Field F_VERSION = FIELDS.add(1);
    protected static final QRPCMessage.Field F_TIME = FIELDS.add(8);

    protected QEvent(E event) {
        super(event);
    }

    protected QEvent(byte[] buffer, int offset, int length) {
        super(buffer, offset, length);
    }

    public abstract MEvent toMEvent();

    @Override
    public final int getVersion() {
        // Only one byte is stored, so a version above 127 comes back negative from this getter.
        return getByte(F_VERSION);
    }

    @Override
    public final long getTime() {
        return getLong(F_TIME);
    }

    /**
     * Writes the time straight into the buffer; ResultSet calls it to stamp a QEvent whose time is
     * negative.
     */
    public final void setTime(long v) {
        putLong(F_TIME, v);
    }

    @Override
    protected int getRequiredLength() {
        return super.getRequiredLength() + FIELDS.length();
    }

    @Override
    protected void dump() {
        super.dump();

        putByte(F_VERSION, (byte) mEvent.getVersion());
        putLong(F_TIME, mEvent.getTime());
    }
}
