package io.renvaza.qrpc;

/**
 * Message type codes; subclasses such as MessageType add the codes of their messages.
 */
public class QRPCMessageType {
}
