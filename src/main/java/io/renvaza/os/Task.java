package io.renvaza.os;

import io.renvaza.util.Bundle;

/**
 * A unit of work that ends with finish() or fail(cause). Tasks run one after another with the
 * same context share its values.
 */
public abstract class Task {

    public interface Listener {
        void onFinish(Task task);

        void onFailure(Task task, Throwable cause);
    }

    private Bundle mContext;
    private Listener mListener;

    public final Bundle getContext() {
        return mContext;
    }

    /**
     * Starts the task; the listener hears once that it finished or failed.
     */
    public final void execute(Bundle context, Listener listener) {
        mContext = context;
        mListener = listener;
        doExecute();
    }

    protected abstract void doExecute();

    protected final void finish() {
        mListener.onFinish(this);
    }

    protected final void fail(Throwable cause) {
        mListener.onFailure(this, cause);
    }
}
