/*
 * Task that writes a list of log entries through a LogWriter on a background AsyncTask: reset, add
 * each entry, commit, then push. The task finishes or fails from the AsyncTask callbacks, and
 * getExecTime reports how long push took.
 */
package io.renvaza.event;

import io.renvaza.os.AsyncTask;
import io.renvaza.os.Task;

import java.util.List;

public class SavingLog<E extends LogEntry> extends Task {
    private final LogWriter<E> mLogWriter;
    private final List<E> mResults;
    private long mExecTime;

    public SavingLog(LogWriter<E> logWriter, List<E> results) {
        mLogWriter = logWriter;
        mResults = results;
    }

    public final long getExecTime() {
        return mExecTime;
    }

    protected void doExecute() {
        // An empty list finishes at once without touching the writer.
        if (mResults.isEmpty()) {
            finish();
            return;
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) throws Throwable {
                mLogWriter.reset();
                for (E r : mResults) {
                    mLogWriter.add(r);
                }
                mLogWriter.commit();

                // Holds the start time until the subtraction two lines below turns it into the
                // duration of push alone, in milliseconds.
                mExecTime = System.currentTimeMillis();
                mLogWriter.push();
                mExecTime = System.currentTimeMillis() - mExecTime;

                return null;
            }

            @Override
            protected void onFinish(Void result) {
                SavingLog.this.finish();
            }

            protected void onFailure(Throwable cause) {
                // Any exception thrown in the background steps ends the task as failed with that
                // cause.
                SavingLog.this.fail(cause);
            }
        }.execute();
    }
}
