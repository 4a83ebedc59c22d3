package io.renvaza.os;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the caller's thread, then onFinish with its result, or onFailure with
 * what it threw. All tasks share one background thread, so they run one at a time, as the tasks
 * that share one MySQLClient connection must.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "AsyncTask");
        thread.setDaemon(true);
        return thread;
    });

    protected abstract Result doInBackground(Params... params) throws Throwable;

    protected abstract void onFinish(Result result);

    protected abstract void onFailure(Throwable cause);

    @SafeVarargs
    public final void execute(Params... params) {
        sExecutor.execute(() -> {
            Result result;
            try {
                result = doInBackground(params);
            } catch (Throwable e) {
                onFailure(e);
                return;
            }
            onFinish(result);
        });
    }
}
