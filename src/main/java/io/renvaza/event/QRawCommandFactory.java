/*
 * Decodes every buffer as a QRawCommand, ignoring the type byte.
 */
package io.renvaza.event;

public class QRawCommandFactory extends QCommandFactory {
    @Override
    public QCommand createMessage(byte[] buffer, int offset, int length) {
        return new QRawCommand(buffer, offset, length);
    }
}
