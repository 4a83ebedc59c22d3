/*
 * Decodes every buffer as a QRawRequest without consulting the registry.
 */
package io.renvaza.event;

public class QRawRequestFactory extends QRequestFactory {
    @Override
    public QRequest createMessage(byte[] buffer, int offset, int length) {
        return new QRawRequest(buffer, offset, length);
    }
}
