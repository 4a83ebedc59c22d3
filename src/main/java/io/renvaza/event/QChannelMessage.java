/*
 * Batch RPC message for an event channel. After the batch header it carries a 2-byte source ID, a
 * 2-byte destination ID and an 8-byte event ID, and then the item group. Replies decode to a
 * Boolean, and error codes 1 to 5 become exceptions. An invalid event ID error carries the
 * expected ID, parsed from the error message.
 */
package io.renvaza.event;

import io.renvaza.qrpc.QRPCBatchMessage;
import io.renvaza.qrpc.QRPCError;
import io.renvaza.qrpc.QRPCMessage;
import io.renvaza.qrpc.QRPCMessageFactory;
import io.renvaza.qrpc.QRPCResult;

public class QChannelMessage<M extends QMessage> extends QRPCBatchMessage<M, Boolean> {

    protected static final QRPCMessage.FieldList FIELDS = new QRPCMessage.FieldList(QRPCBatchMessage.FIELDS);

    protected static final QRPCMessage.Field F_SRC_ID = FIELDS.add(2);
    protected static final QRPCMessage.Field F_DEST_ID = FIELDS.add(2);
    protected static final QRPCMessage.Field F_EVENT_ID = FIELDS.add(8);

    public static final int ERR_DEST_NOT_READY = 1;
    public static final int ERR_INVALID_DEST_ID = 2;
    public static final int ERR_INVALID_EVENT_ID = 3;
    public static final int ERR_DEST_OVERFLOW = 4;
    public static final int ERR_DEST_INTERNAL = 5;

    public QChannelMessage(int messageType) {
        this(messageType, 65536 - FIELDS.end());
    }

    public QChannelMessage(int messageType, int initLen) {
        super(messageType, initLen + FIELDS.length());
        // Writes zero placeholders for the source ID, destination ID and event ID in field order,
        // so the setters can patch them later.
        putShort((short)0);
        putShort((short)0);
        putLong(0);
    }

    public QChannelMessage(byte[] buffer, int offset, int len, QRPCMessageFactory<M> messageFactory) {
        super(buffer, offset, len, messageFactory);
    }

    @Override
    protected int itemGroupOffset() {
        // Items start right after the 8-byte event ID rather than after the base batch header.
        return F_EVENT_ID.end;
    }

    public int getSourceId() {
        return getShort(F_SRC_ID);
    }

    public void setSourceId(int v) {
        putShort(F_SRC_ID, (short)v);
    }

    public int getDestinationId() {
        return getShort(F_DEST_ID);
    }

    public void setDestinationId(int v) {
        putShort(F_DEST_ID, (short)v);
    }

    public long getEventId() {
        return getLong(F_EVENT_ID);
    }

    public void setEventId(long v) {
        putLong(F_EVENT_ID, v);
    }

    @Override
    public Boolean decodeResult(QRPCResult result) {
        return result.getBoolean();
    }

    @Override
    public Throwable decodeError(QRPCError error) {
        switch (error.getCode()) {
        case ERR_DEST_NOT_READY:
            return new RuntimeException();
        case ERR_INVALID_DEST_ID:
            return new RuntimeException();
        case ERR_INVALID_EVENT_ID:
            // The error message must hold the expected ID as decimal text; anything else makes
            // Long.valueOf throw NumberFormatException.
            return new InvalidEventIdException(Long.valueOf(error.getMessage()));
        case ERR_DEST_OVERFLOW:
            return new RuntimeException();
        case ERR_DEST_INTERNAL:
            return new RuntimeException();
        // Other codes fall back to the base batch message's decoding.
        default:
            return super.decodeError(error);
        }
    }
}
