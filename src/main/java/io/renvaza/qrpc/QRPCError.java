package io.renvaza.qrpc;

/**
 * An error reply: a code that the message's decodeError maps to an exception, and a message.
 */
public class QRPCError extends Exception {

    private final int mCode;

    public QRPCError(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
