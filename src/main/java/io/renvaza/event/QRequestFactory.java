/*
 * Decodes a request by looking up the type byte at offset in a static registry of buffer
 * constructors. This class puts no constructors into sMap, so unless it is filled, every call logs
 * the type and returns null.
 */
package io.renvaza.event;

import io.renvaza.qrpc.QRPCMessageFactory;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QRequestFactory implements QRPCMessageFactory<QRequest> {
    private static final Logger log = LoggerFactory.getLogger(QRequestFactory.class);

    /**
     * Keyed by the sign-extended type byte, as in the lookup below.
     */
    protected static final Map<Integer, RequestFactory> sMap = new HashMap<>();

    protected interface RequestFactory {
        QRequest createRequest(byte[] buffer, int offset, int length);
    }

    private static final boolean DEBUG = true;

    @Override
    public QRequest createMessage(byte[] buffer, int offset, int length) {
        RequestFactory factory = sMap.get((int) buffer[offset]);
        if (factory != null) {
            return factory.createRequest(buffer, offset, length);
        }

        if (DEBUG) {
            log.error("Unknown event (type:{})", buffer[offset]);
        }
        return null;
    }
}
