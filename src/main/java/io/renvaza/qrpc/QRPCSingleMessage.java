package io.renvaza.qrpc;

/**
 * A message of one item: the type, then the carried message to the end. R is what the reply
 * decodes to.
 */
public abstract class QRPCSingleMessage<M extends QRPCMessage, R> extends QRPCMessage {

    private final M mMessage;

    protected QRPCSingleMessage(int type, M message) {
        byte[] bytes = message.toByteArray();
        mLength = FIELDS.end() + bytes.length;
        mBuffer = new byte[mLength];
        putByte(F_TYPE, (byte) type);
        System.arraycopy(bytes, 0, mBuffer, FIELDS.end(), bytes.length);
        mMessage = message;
    }

    protected QRPCSingleMessage(byte[] buffer, int offset, int length, QRPCMessageFactory<M> factory) {
        super(buffer, offset, length);
        mMessage = factory.createMessage(buffer, offset + FIELDS.end(), length - FIELDS.end());
    }

    @Override
    public Integer getType() {
        return (int) getByte(F_TYPE);
    }

    /**
     * The message given, or the one decoded through the factory.
     */
    public M getMessage() {
        return mMessage;
    }

    public abstract R decodeResult(QRPCResult result);
}
