package io.renvaza.qrpc;

import java.nio.ByteBuffer;

/**
 * The payload of a successful reply.
 */
public class QRPCResult {

    private final byte[] mBuffer;
    private final int mOffset;
    private final int mLength;

    public QRPCResult(byte[] buffer, int offset, int length) {
        mBuffer = buffer;
        mOffset = offset;
        mLength = length;
    }

    /**
     * True when the payload's first byte is not 0.
     */
    public boolean getBoolean() {
        return mLength > 0 && mBuffer[mOffset] != 0;
    }

    public ByteBuffer getPayload() {
        return ByteBuffer.wrap(mBuffer, mOffset, mLength).slice();
    }
}
