/*
 * Task that runs the log accessor's init on a background AsyncTask, which queries the database for
 * the highest stored entry ID. On success the task is finished; if init throws, the task fails
 * with that cause.
 */
package io.renvaza.event;

import io.renvaza.os.AsyncTask;
import io.renvaza.os.Task;

public class InitializingLogAccessor extends Task {

    private final LogAccessor mLogAccessor;

    public InitializingLogAccessor(LogAccessor logAccessor) {
        mLogAccessor = logAccessor;
    }

    @Override
    protected void doExecute() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) throws Throwable {
                mLogAccessor.init();
                return null;
            }

            @Override
            protected void onFinish(Void aVoid) {
                InitializingLogAccessor.this.finish();
            }

            @Override
            protected void onFailure(Throwable cause) {
                InitializingLogAccessor.this.fail(cause);
            }
        }.execute();
    }
}
