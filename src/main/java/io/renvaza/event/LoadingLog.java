/*
 * Task that reads up to limit log entries, starting at a given entry ID, on a background
 * AsyncTask. On success it stores the list in the task context under LOG_ENTRIES and then
 * finishes. Any exception from the read fails the task instead.
 */
package io.renvaza.event;

import io.renvaza.os.AsyncTask;
import io.renvaza.os.Task;

import java.util.List;

public class LoadingLog<E extends LogEntry> extends Task {

    /**
     * Context key whose value is the loaded List of entries, which may be empty.
     */
    public static final String LOG_ENTRIES = "log-entries";

    private final LogReader<E> mLogReader;
    private final long mFirstEntryId;
    private final int mLimit;

    public LoadingLog(LogReader<E> logReader, long firstEntryId, int limit) {
        mLogReader = logReader;
        mFirstEntryId = firstEntryId;
        mLimit = limit;
    }

    @Override
    protected void doExecute() {
        new AsyncTask<Void, Void, List<E>>() {
            @Override
            protected List<E> doInBackground(Void... params) throws Throwable {
                return mLogReader.load(mFirstEntryId, mLimit);
            }

            @Override
            protected void onFinish(List<E> entries) {
                getContext().putObject(LOG_ENTRIES, entries);
                LoadingLog.this.finish();
            }

            @Override
            protected void onFailure(Throwable cause) {
                LoadingLog.this.fail(cause);
            }
        }.execute();
    }
}
