/*
 * Decodes a command by looking up the type byte at offset in a static registry of buffer
 * constructors; only timer commands are registered here. An unknown type is logged and yields
 * null, so callers must check the result.
 */
package io.renvaza.event;

import io.renvaza.qrpc.QRPCMessageFactory;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QCommandFactory implements QRPCMessageFactory<QCommand> {
    private static final Logger log = LoggerFactory.getLogger(QCommandFactory.class);

    protected static final Map<Integer, CommandFactory> sMap = new HashMap<>();
    static {
        sMap.put(EventType.TIMER, QTimerCommand::new);
    }

    protected interface CommandFactory {
        QCommand createCommand(byte[] buffer, int offset, int length);
    }

    private static final boolean DEBUG = true;

    @Override
    public QCommand createMessage(byte[] buffer, int offset, int length) {
        // The int cast sign-extends the byte, so a type byte of 0x80 or above is looked up as a
        // negative key.
        CommandFactory factory = sMap.get((int) buffer[offset]);
        if (factory != null) {
            return factory.createCommand(buffer, offset, length);
        }

        if (DEBUG) {
            log.error("Unknown event (type:{})", buffer[offset]);
        }
        return null;
    }
}
