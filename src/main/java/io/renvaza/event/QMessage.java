/*
 * Base for event messages: holds either a source event to encode or a buffer region to decode,
 * with mEvent null exactly in the decoded case.
 */
package io.renvaza.event;

import io.renvaza.qrpc.QRPCMessage;

public class QMessage<E extends Event> extends QRPCMessage {
    public static final int ERROR_SERVER_NOT_READY = -1;
    public static final int ERROR_SERVER_OVERFLOW = -2;
    public static final int ERROR_EVENT_NOT_SAVED = -3;
    public static final int ERROR_UNKNOWN_EVENT = -4;

    protected final E mEvent;

    public QMessage(E event) {
        if (event == null) {
            throw new NullPointerException();
        }
        mEvent = event;
    }

    public QMessage(byte[] buffer, int offset, int length) {
        super(buffer, offset, length);

        mEvent = null;
    }

    /**
     * An encoding message reports the size its fields need; a decoded one reports its buffer
     * length.
     */
    public int length() {
        return mEvent != null ? getRequiredLength() : mLength;
    }
}
