/*
 * Request result event: the user id sits in the fixed QResult layout, while request id, status and
 * message are variable fields. The event constructor writes the variable fields at once, dump()
 * covers only the fixed ones, and an instance built from a buffer reads all of them through the
 * getters.
 */
package io.renvaza.event;

import io.renvaza.qrpc.QRPCMessage;

public class QRequestResult extends QResult<RequestResult> implements RequestResult {
    protected static final QRPCMessage.VarFieldList FIELDS = new QRPCMessage.VarFieldList(QResult.FIELDS);
    protected static final int F_REQUEST_ID = FIELDS.addLong(1);
    protected static final int F_STATUS = FIELDS.addInt(2);
    protected static final int F_MESSAGE = FIELDS.addString(3);

    public QRequestResult(RequestResult event) {
        super(event);

        putVarLong(F_REQUEST_ID, event.getRequestId());
        putVarInt(F_STATUS, event.getStatus());
        putVarString(F_MESSAGE, event.getMessage());
    }

    public QRequestResult(byte[] buffer, int offset, int length) {
        super(buffer, offset, length);
    }

    @Override
    public final long getRequestId() {
        return getVarLong(F_REQUEST_ID);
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
        return EventType.REQUEST_RESULT;
    }

    protected QRPCMessage.VarFieldList getVarFields() {
        return FIELDS;
    }

    @Override
    public MRequestResult toMEvent() {
        return new MRequestResult(this);
    }
}
