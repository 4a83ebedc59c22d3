package io.renvaza.event;

import io.renvaza.qrpc.QRPCMessageFactory;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps the first buffer byte to a decoder. It registers QTimerCommand, so a timer command also
 * decodes as a QEvent, and the built-in request and command results.
 */
public class QEventFactory implements QRPCMessageFactory<QEvent> {
    private static final Logger log = LoggerFactory.getLogger(QEventFactory.class);

    protected static final Map<Integer, EventFactory> sMap = new HashMap<>();
    static {
        sMap.put(EventType.TIMER, QTimerCommand::new);
        sMap.put(EventType.REQUEST_RESULT, QRequestResult::new);
        sMap.put(EventType.COMMAND_RESULT, QCommandResult::new);
    }

    protected interface EventFactory {
        QEvent createEvent(byte[] buffer, int offset, int length);
    }

    private static final boolean DEBUG = true;

    @Override
    public QEvent createMessage(byte[] buffer, int offset, int length) {
        // The byte is sign-extended, so 0xFF looks up key -1.
        EventFactory factory = sMap.get((int) buffer[offset]);
        if (factory != null) {
            return factory.createEvent(buffer, offset, length);
        }

        // An unknown type is logged and gives null.
        if (DEBUG) {
            log.error("Unknown event (type:{})", buffer[offset]);
        }
        return null;
    }
}
