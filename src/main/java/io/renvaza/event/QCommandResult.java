/*
 * Command result event whose command id, status and message are variable fields rather than part
 * of the fixed QEvent layout. The event constructor writes them at once; an instance built from a
 * buffer reads them back through the getters.
 */
package io.renvaza.event;

import io.renvaza.qrpc.QRPCMessage;

public class QCommandResult extends QEvent<CommandResult> implements CommandResult {
    protected static final QRPCMessage.VarFieldList FIELDS = new QRPCMessage.VarFieldList(QEvent.FIELDS);
    protected static final int F_COMMAND_ID = FIELDS.addLong(1);
    protected static final int F_STATUS = FIELDS.addInt(2);
    protected static final int F_MESSAGE = FIELDS.addString(3);

    public QCommandResult(CommandResult event) {
        super(event);

        // dump() is not overridden here, so these three putVar calls are the only place these
        // fields are written.
        putVarLong(F_COMMAND_ID, event.getCommandId());
        putVarInt(F_STATUS, event.getStatus());
        putVarString(F_MESSAGE, event.getMessage());
    }

    public QCommandResult(byte[] buffer, int offset, int length) {
        super(buffer, offset, length);
    }

    @Override
    public final long getCommandId() {
        return getVarLong(F_COMMAND_ID);
    }

    @Override
    public final int getStatus() {
        return getVarInt(F_STATUS);
    }

    @Override
    public final String getMessage() {
        return getVarString(F_MESSAGE);
    }

    /**
     * Fixed type id that QEventFactory maps back to this class's buffer constructor.
     */
    @Override
    public Integer getType() {
        return EventType.COMMAND_RESULT;
    }

    protected QRPCMessage.VarFieldList getVarFields() {
        return FIELDS;
    }

    @Override
    public MCommandResult toMEvent() {
        return new MCommandResult(this);
    }
}
