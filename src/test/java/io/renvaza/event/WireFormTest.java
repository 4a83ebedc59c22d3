/*
 * Checks the binary wire forms. Mutable M events encode through toQEvent into Q views over bytes,
 * factories decode those bytes by their leading type tag, and toMEvent copies them back. It also
 * covers the batching messages (channel, request and command) in both directions, the size cap on
 * a channel batch, and how RPC replies and error codes are decoded for each message kind.
 */
package io.renvaza.event;

import static org.junit.jupiter.api.Assertions.*;

import io.renvaza.qrpc.QRPCError;
import io.renvaza.qrpc.QRPCResult;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class WireFormTest {

    private static MTimerCommand timer(long commandId, long time) {
        MTimerCommand c = new MTimerCommand();
        c.setCommandId(commandId);
        c.setTime(time);
        return c;
    }

    @Test
    void timerCommandRoundTrip() {
        byte[] bytes = timer(7, 1234).toQEvent().toByteArray();
        // The first byte is the type tag, and a timer command is tagged 0xFF.
        assertEquals((byte) 0xFF, bytes[0]);
        // The same bytes must decode to the same command through the direct constructor and
        // through all four factories.
        for (QCommand c : new QCommand[] {new QTimerCommand(bytes, 0, bytes.length),
                new QCommandFactory().createMessage(bytes, 0, bytes.length),
                (QCommand) new QEventFactory().createMessage(bytes, 0, bytes.length),
                new QRawCommandFactory().createMessage(bytes, 0, bytes.length)}) {
            assertEquals(7, c.getCommandId());
            assertEquals(1234, c.getTime());
            // No version was set, so it decodes as 0.
            assertEquals(0, c.getVersion());
        }
        assertEquals(1234, new QRawEventFactory().createMessage(bytes, 0, bytes.length).getTime());
        MTimerCommand copy = new QTimerCommand(bytes, 0, bytes.length).toMEvent();
        assertEquals(7, copy.getCommandId());
        assertEquals(1234, copy.getTime());
    }

    @Test
    void commandResultRoundTripWithAndWithoutMessage() {
        MCommandResult plain = new MCommandResult();
        plain.setCommandId(5);
        plain.setStatus(-2);
        plain.setTime(99);
        // One result carries a message with non-ASCII characters and version 2, and the other
        // leaves the message null; both must survive encoding and decoding unchanged.
        MCommandResult full = new MCommandResult(new CommandResult() {
            public long getCommandId() { return 6; }
            public int getStatus() { return 1; }
            public String getMessage() { return "dépôt"; }
            public int getVersion() { return 2; }
            public long getTime() { return 100; }
        });
        for (MCommandResult r : new MCommandResult[] {plain, full}) {
            QCommandResult encoded = r.toQEvent();
            assertEquals(r.getMessage(), encoded.getMessage());
            byte[] bytes = encoded.toByteArray();
            QCommandResult decoded = (QCommandResult) new QEventFactory().createMessage(bytes, 0, bytes.length);
            MCommandResult copy = decoded.toMEvent();
            assertEquals(r.getCommandId(), copy.getCommandId());
            assertEquals(r.getStatus(), copy.getStatus());
            assertEquals(r.getMessage(), copy.getMessage());
            assertEquals(r.getVersion(), copy.getVersion());
            assertEquals(r.getTime(), copy.getTime());
        }
        assertNull(plain.getMessage());
    }

    @Test
    void requestResultRoundTrip() {
        MRequestResult r = new MRequestResult();
        r.setUserId(41);
        r.setRequestId(42);
        r.setStatus(3);
        r.setTime(77);
        byte[] bytes = r.toQEvent().toByteArray();
        MRequestResult copy = new QRequestResult(bytes, 0, bytes.length).toMEvent();
        assertEquals(41, copy.getUserId());
        assertEquals(42, copy.getRequestId());
        assertEquals(3, copy.getStatus());
        // The message was never set, so it decodes as null.
        assertNull(copy.getMessage());
        assertEquals(77, copy.getTime());
        assertEquals(42, ((QRequestResult) new QEventFactory().createMessage(bytes, 0, bytes.length)).getRequestId());
    }

    @Test
    void unknownTypeTagGivesNull() {
        byte[] bytes = timer(1, 1).toQEvent().toByteArray();
        // Replacing the tag with 9, which none of the factories maps, makes each of them return
        // null.
        bytes[0] = 9;
        assertNull(new QEventFactory().createMessage(bytes, 0, bytes.length));
        assertNull(new QCommandFactory().createMessage(bytes, 0, bytes.length));
        assertNull(new QRequestFactory().createMessage(bytes, 0, bytes.length));
    }

    @Test
    void channelMessageRoundTrip() {
        QChannelMessage<QCommand> msg = new QChannelMessage<>(MessageType.EVENT);
        msg.setSourceId(3);
        msg.setDestinationId(4);
        msg.setEventId(100);
        assertTrue(msg.add(timer(11, 1000).toQEvent()));
        assertTrue(msg.add(timer(12, 2000).toQEvent()));
        // The batch's event id belongs to the first item, and later items follow on consecutively,
        // so two items starting at 100 give the range "100 - 101".
        assertEquals("100 - 101", EventIdUtils.range(msg));

        byte[] bytes = msg.toByteArray();
        // Decoding needs a factory for the item type, because the header alone does not rebuild
        // the items.
        QChannelMessage<QCommand> decoded = new QChannelMessage<>(bytes, 0, bytes.length, new QCommandFactory());
        assertEquals(MessageType.EVENT, decoded.getType());
        assertEquals(3, decoded.getSourceId());
        assertEquals(4, decoded.getDestinationId());
        assertEquals(100, decoded.getEventId());
        assertEquals(2, decoded.getItemCount());
        assertEquals(12, decoded.getItems().get(1).getCommandId());
        assertEquals(2000, decoded.getItems().get(1).getTime());
    }

    @Test
    void channelRepliesAndErrors() {
        QChannelMessage<QCommand> msg = new QChannelMessage<>(MessageType.EVENT);
        // A reply byte of 1 decodes as true, and 0 as false.
        assertTrue(msg.decodeResult(new QRPCResult(new byte[] {1}, 0, 1)));
        assertFalse(msg.decodeResult(new QRPCResult(new byte[] {0}, 0, 1)));
        // For ERR_INVALID_EVENT_ID, the error text "42" becomes the expected id of an
        // InvalidEventIdException; any other code comes back as a QRPCError with the same code and
        // message.
        Throwable invalid = msg.decodeError(new QRPCError(QChannelMessage.ERR_INVALID_EVENT_ID, "42"));
        assertEquals(42, ((InvalidEventIdException) invalid).getExpectedId());
        QRPCError unknown = (QRPCError) msg.decodeError(new QRPCError(99, "odd"));
        assertEquals(99, unknown.getCode());
        assertEquals("odd", unknown.getMessage());
    }

    @Test
    void fullBatchRefusesTheNextItem() {
        // The second constructor argument caps the batch: with 50, two timer commands fit and the
        // third add returns false, so the encoded batch keeps only two.
        QChannelMessage<QCommand> msg = new QChannelMessage<>(MessageType.EVENT, 50);
        msg.setEventId(5);
        assertTrue(msg.add(timer(1, 1).toQEvent()));
        assertTrue(msg.add(timer(2, 2).toQEvent()));
        assertFalse(msg.add(timer(3, 3).toQEvent()));
        byte[] bytes = msg.toByteArray();
        QChannelMessage<QCommand> decoded = new QChannelMessage<>(bytes, 0, bytes.length, new QCommandFactory());
        assertEquals(2, decoded.getItemCount());
        assertEquals(5, decoded.getEventId());
        assertEquals(2, decoded.getItems().get(1).getCommandId());
    }

    @Test
    void requestMessageRoundTrip() {
        QRequestMessage msg = new QRequestMessage();
        msg.add(new QRawRequest(new Request() {
            public long getRequestId() { return 9; }
            public long getUserId() { return 8; }
            public int getVersion() { return 1; }
            public long getTime() { return 5; }
        }));
        byte[] bytes = msg.toByteArray();
        QRequestMessage decoded = new QRequestMessage(bytes, 0, bytes.length, new QRawRequestFactory());
        assertEquals(MessageType.REQUEST, decoded.getType());
        QRequest r = decoded.getItems().get(0);
        assertEquals(9, r.getRequestId());
        assertEquals(8, r.getUserId());
        assertEquals(1, r.getVersion());
        assertEquals(5, r.getTime());
        // The result covers offset 1 and length 2 of the reply bytes, and its indexes start at
        // that payload, so index 1 holds 8.
        ByteBuffer payload = decoded.decodeResult(new QRPCResult(new byte[] {0, 7, 8}, 1, 2));
        assertEquals(2, payload.remaining());
        assertEquals(8, payload.get(1));
    }

    @Test
    void commandMessageRoundTrip() {
        // A command message wraps exactly one command instead of a list.
        byte[] bytes = new QCommandMessage(timer(21, 300).toQEvent()).toByteArray();
        QCommandMessage decoded = new QCommandMessage(bytes, 0, bytes.length, new QCommandFactory());
        assertEquals(MessageType.COMMAND, decoded.getType());
        assertEquals(21, decoded.getMessage().getCommandId());
        assertEquals(300, decoded.getMessage().getTime());
        assertTrue(decoded.decodeResult(new QRPCResult(new byte[] {1}, 0, 1)));
    }

    @Test
    void eventResultInsideChannelBatch() {
        MCommandResult result = new MCommandResult();
        result.setCommandId(31);
        result.setTime(400);
        QChannelMessage<QEventResult> msg = new QChannelMessage<>(MessageType.RESULT);
        // The encoded result is paired with event id 55; decoding uses QEventResult::new as the
        // item factory, and getResult takes a further factory to decode the inner result.
        msg.add(new QEventResult(result.toQEvent(), 55));
        byte[] bytes = msg.toByteArray();
        QEventResult decoded = new QChannelMessage<QEventResult>(bytes, 0, bytes.length, QEventResult::new)
                .getItems().get(0);
        assertEquals(55, decoded.getEventId());
        QCommandResult r = (QCommandResult) decoded.getResult(new QEventFactory());
        assertEquals(31, r.getCommandId());
        assertEquals(400, r.getTime());
    }
}
