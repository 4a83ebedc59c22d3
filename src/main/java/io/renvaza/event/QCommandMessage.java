/*
 * Wraps one QCommand in a single RPC message of type COMMAND, built for sending or decoded from a
 * buffer through a command factory; the reply decodes as a boolean.
 */
package io.renvaza.event;

import io.renvaza.qrpc.QRPCMessageFactory;
import io.renvaza.qrpc.QRPCResult;
import io.renvaza.qrpc.QRPCSingleMessage;

public class QCommandMessage extends QRPCSingleMessage<QCommand, Boolean> {
    public static final int ERR_SERVER_NOT_READY = 1;

    public QCommandMessage(QCommand cmd) {
        super(MessageType.COMMAND, cmd);
    }

    public QCommandMessage(byte[] buffer, int offset, int length, QRPCMessageFactory<QCommand> commandFactory) {
        super(buffer, offset, length, commandFactory);
    }

    @Override
    public Boolean decodeResult(QRPCResult result) {
        return result.getBoolean();
    }
}
