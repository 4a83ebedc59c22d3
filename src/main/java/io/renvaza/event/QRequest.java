/*
 * Request event layout that appends an eight-byte request id and an eight-byte user id to the
 * QEvent fields. dump() writes the parent fields first, then both ids from the wrapped request,
 * and the getters read them from the buffer.
 */
package io.renvaza.event;

import io.renvaza.qrpc.QRPCMessage;

public abstract class QRequest<E extends Request> extends QEvent<E> implements Request {
    protected static final QRPCMessage.FieldList FIELDS = new QRPCMessage.FieldList(QEvent.FIELDS);
    protected static final QRPCMessage.Field F_REQUEST_ID = FIELDS.add(8);
    /**
     * Field order sets the wire layout: adding a field before this one would shift where the user
     * id is read.
     */
    protected static final QRPCMessage.Field F_USER_ID = FIELDS.add(8);

    protected QRequest(E event) {
        super(event);
    }

    protected QRequest(byte[] buffer, int offset, int length) {
        super(buffer, offset, length);
    }

    @Override
    public final long getRequestId() {
        return getLong(F_REQUEST_ID);
    }

    @Override
    public final long getUserId() {
        return getLong(F_USER_ID);
    }

    @Override
    protected int getRequiredLength() {
        return super.getRequiredLength() + FIELDS.length();
    }

    @Override
    protected void dump() {
        super.dump();

        putLong(F_REQUEST_ID, mEvent.getRequestId());
        putLong(F_USER_ID, mEvent.getUserId());
    }
}
