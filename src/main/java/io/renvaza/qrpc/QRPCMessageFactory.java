package io.renvaza.qrpc;

/**
 * Decodes a message from the bytes of a buffer.
 */
public interface QRPCMessageFactory<M> {
    M createMessage(byte[] buffer, int offset, int length);
}
