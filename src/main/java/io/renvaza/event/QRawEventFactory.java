/*
 * Decodes every buffer as a QRawEvent regardless of type byte.
 */
package io.renvaza.event;

public class QRawEventFactory extends QEventFactory {
    @Override
    public QEvent createMessage(byte[] buffer, int offset, int length) {
        return new QRawEvent(buffer, offset, length);
    }
}
