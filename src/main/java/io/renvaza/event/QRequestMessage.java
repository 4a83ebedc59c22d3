/*
 * Batch RPC message of type REQUEST carrying several QRequests; a reply decodes to its raw payload
 * as a ByteBuffer.
 */
package io.renvaza.event;

import io.renvaza.qrpc.QRPCBatchMessage;
import io.renvaza.qrpc.QRPCMessageFactory;
import io.renvaza.qrpc.QRPCResult;

import java.nio.ByteBuffer;

public class QRequestMessage extends QRPCBatchMessage<QRequest, ByteBuffer> {
    public static final byte ERROR_INVALID_USER_ID = 1;
    public static final byte ERROR_INVALID_SESSION_ID = 2;
    public static final byte ERROR_NOT_SAVED = 3;

    public QRequestMessage() {
        // Capacity is 65536 less FIELDS.end(); e.g. if the fields ended at offset 16, the batch
        // capacity would be 65520.
        this(65536 - FIELDS.end());
    }

    public QRequestMessage(int capacity) {
        super(MessageType.REQUEST, capacity);
    }

    public QRequestMessage(byte[] buffer, int offset, int length, QRPCMessageFactory<QRequest> messageFactory) {
        super(buffer, offset, length, messageFactory);
    }

    @Override
    public ByteBuffer decodeResult(QRPCResult result) {
        return result.getPayload();
    }
}
