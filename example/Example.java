/*
 * Each storage step runs as a Task through run, which blocks until the task reports back, so the
 * steps happen strictly in order. The steps pass their results through one shared context Bundle
 * under keys such as LoadingLog.LOG_ENTRIES and LoadingSnapshot.EVENT_ID. Database settings come
 * from environment variables with local defaults. The connection is closed before the channel
 * part, which only encodes and decodes bytes in memory.
 */
import io.renvaza.event.EventIdUtils;
import io.renvaza.event.InitializingLogAccessor;
import io.renvaza.event.LoadingLog;
import io.renvaza.event.LoadingSnapshot;
import io.renvaza.event.LogEntry;
import io.renvaza.event.LogEntryFactory;
import io.renvaza.event.LogReader;
import io.renvaza.event.LogTable;
import io.renvaza.event.LogWriter;
import io.renvaza.event.MTimerCommand;
import io.renvaza.event.MessageType;
import io.renvaza.event.QChannelMessage;
import io.renvaza.event.QCommand;
import io.renvaza.event.QCommandFactory;
import io.renvaza.event.SavingLog;
import io.renvaza.event.SavingSnapshot;
import io.renvaza.event.SnapshotAccessor;
import io.renvaza.os.Task;
import io.renvaza.util.Bundle;
import io.renvaza.util.MySQLClient;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Saves the texts given on the command line to an event log and a snapshot, reads both back, and
 * sends timer commands through a channel message, printing what comes back.
 */
public class Example {

    /**
     * Escapes backslashes before quotes, so for it's the value becomes 'it\'s'. In the other
     * order, the backslash added for the quote would be doubled to it\\'s, which ends the string
     * early.
     */
    static class TextEntry extends LogEntry {
        final String text;

        TextEntry(String text) {
            this.text = text;
        }

        @Override
        protected String getColumnDefinition() {
            return "`text` text NOT NULL";
        }

        @Override
        protected String getColumnNames() {
            return "`text`";
        }

        @Override
        protected String getColumnValues() {
            return "'" + text.replace("\\", "\\\\").replace("'", "\\'") + "'";
        }
    }

    static final LogEntryFactory<TextEntry> FACTORY = rs -> new TextEntry(rs.getString("text"));

    static final LogTable TABLE = new LogTable("example_log") {
        @Override
        public int capacity() {
            return 1000;
        }
    };

    /**
     * A variable that is set but empty is returned as it is; only an unset one falls back to the
     * default.
     */
    static String env(String name, String defaultValue) {
        String value = System.getenv(name);
        return value != null ? value : defaultValue;
    }

    /**
     * Runs one task and waits for it; a failed task ends the program with its cause.
     */
    static void run(Task task, Bundle context) throws Exception {
        // done.get() blocks until the listener completes the future. A failure comes out as an
        // ExecutionException wrapping the cause, and a task that never calls back leaves the
        // program waiting.
        CompletableFuture<Void> done = new CompletableFuture<>();
        task.execute(context, new Task.Listener() {
            public void onFinish(Task t) {
                done.complete(null);
            }

            public void onFailure(Task t, Throwable cause) {
                done.completeExceptionally(cause);
            }
        });
        done.get();
    }

    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        // A MYSQL_PORT that is not a number makes parseInt throw before any connection is tried.
        try (MySQLClient mysql = new MySQLClient(new MySQLClient.Config(env("MYSQL_HOST", "127.0.0.1"),
                Integer.parseInt(env("MYSQL_PORT", "3306")), env("MYSQL_USER", "root"),
                env("MYSQL_PASSWORD", ""), env("MYSQL_DATABASE", "test")))) {
            Bundle context = new Bundle();

            LogWriter<TextEntry> writer = new LogWriter<>(mysql, TABLE, new TextEntry(""));
            // Initialising first lets getNextEntryId continue after the entries already stored, as
            // LogTest checks.
            run(new InitializingLogAccessor(writer), context);
            // firstId is the id the first argument gets, and LoadingLog reads args.length entries
            // from it; with no arguments the list saved is empty.
            long firstId = writer.getNextEntryId();
            List<TextEntry> entries = new ArrayList<>();
            for (String arg : args) {
                entries.add(new TextEntry(arg));
            }
            run(new SavingLog<>(writer, entries), context);
            run(new LoadingLog<>(new LogReader<>(mysql, TABLE, FACTORY), firstId, args.length), context);
            for (TextEntry e : (List<TextEntry>) context.getObject(LoadingLog.LOG_ENTRIES)) {
                // firstId++ labels each line with consecutive ids, matching the entries read from
                // firstId onward.
                System.out.printf("log %d: %s%n", firstId ++, e.text);
            }

            SnapshotAccessor snapshots = new SnapshotAccessor(mysql, "example_snapshot");
            Bundle bundle = new Bundle();
            for (String arg : args) {
                // Each call appends under the one key texts, so the bundle keeps every argument in
                // order.
                bundle.putByteArray("texts", arg.getBytes(StandardCharsets.UTF_8));
            }
            run(new LoadingSnapshot(snapshots), context);
            // Bundle.getLong gives 0 when EVENT_ID holds no long, so the new snapshot then gets id
            // 1.
            long snapshotId = context.getLong(LoadingSnapshot.EVENT_ID) + 1;
            run(new SavingSnapshot(snapshots, bundle, snapshotId, System.currentTimeMillis()), context);
            // Reloading prints what was stored rather than the bundle built above.
            run(new LoadingSnapshot(snapshots), context);
            Bundle loaded = (Bundle) context.getObject(LoadingSnapshot.BUNDLE);
            for (int i = 0; i < loaded.getItemCount("texts"); i ++) {
                System.out.printf("snapshot %d: %s%n", context.getLong(LoadingSnapshot.EVENT_ID),
                        new String(loaded.getByteArray("texts", i), StandardCharsets.UTF_8));
            }
        }

        QChannelMessage<QCommand> message = new QChannelMessage<>(MessageType.COMMAND);
        message.setSourceId(1);
        message.setDestinationId(2);
        message.setEventId(100);
        for (int i = 0; i < 3; i ++) {
            MTimerCommand command = new MTimerCommand();
            command.setCommandId(i + 1);
            command.setTime(System.currentTimeMillis());
            // toQEvent turns each mutable command into the form the message encodes.
            message.add(command.toQEvent());
        }
        byte[] bytes = message.toByteArray();
        // Decodes from the whole byte array, and the factory rebuilds each command.
        QChannelMessage<QCommand> decoded = new QChannelMessage<>(bytes, 0, bytes.length, new QCommandFactory());
        System.out.printf("channel %d -> %d, events %s, %d bytes%n", decoded.getSourceId(),
                decoded.getDestinationId(), EventIdUtils.range(decoded), bytes.length);
        for (QCommand command : decoded.getItems()) {
            System.out.printf("  timer command %d at %d%n", command.getCommandId(), command.getTime());
        }
    }
}
