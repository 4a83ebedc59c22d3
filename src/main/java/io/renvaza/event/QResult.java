/*
 * Base layout for result events: appends an eight-byte user id to the QEvent fields, written in
 * dump() after the parent's fields and read back by getUserId.
 */
package io.renvaza.event;

import io.renvaza.qrpc.QRPCMessage;

public abstract class QResult<E extends Result> extends QEvent<E> implements Result {
    protected static final QRPCMessage.FieldList FIELDS = new QRPCMessage.FieldList(QEvent.FIELDS);
    /**
     * QRequestResult builds its variable-field list on top of this list.
     */
    protected static final QRPCMessage.Field F_USER_ID = FIELDS.add(8);

    protected QResult(E event) {
        super(event);
    }

    protected QResult(byte[] buffer, int offset, int length) {
        super(buffer, offset, length);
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

        putLong(F_USER_ID, mEvent.getUserId());
    }
}
