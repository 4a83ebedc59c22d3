/*
 * Binary command event that appends an eight-byte command id to the QEvent layout.
 * getRequiredLength adds this level's FIELDS length to the parent's total, and dump() writes the
 * parent fields first, then the id taken from the wrapped command.
 */
package io.renvaza.event;

import io.renvaza.qrpc.QRPCMessage;

public abstract class QCommand<E extends Command> extends QEvent<E> implements Command {
    protected static final QRPCMessage.FieldList FIELDS = new QRPCMessage.FieldList(QEvent.FIELDS);
    protected static final QRPCMessage.Field F_COMMAND_ID = FIELDS.add(8);

    protected QCommand(E event) {
        super(event);
    }

    protected QCommand(byte[] buffer, int offset, int length) {
        super(buffer, offset, length);
    }

    @Override
    public final long getCommandId() {
        return getLong(F_COMMAND_ID);
    }

    @Override
    protected int getRequiredLength() {
        return super.getRequiredLength() + FIELDS.length();
    }

    @Override
    protected void dump() {
        super.dump();

        // The id comes from the source command, so this only runs for an instance built from an
        // event, not from a buffer.
        putLong(F_COMMAND_ID, mEvent.getCommandId());
    }
}
