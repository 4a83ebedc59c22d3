/*
 * Task that saves a Bundle's byte arrays in one snapshot transaction tagged with an event id and
 * time, run on a background AsyncTask. The task finishes when the background work returns and
 * fails with the thrown cause otherwise.
 */
package io.renvaza.event;

import io.renvaza.os.AsyncTask;
import io.renvaza.os.Task;
import io.renvaza.util.Bundle;

public class SavingSnapshot extends Task {
    private final SnapshotAccessor mSnapshotAccessor;
    private final Bundle mBundle;
    private final long mEventId;
    private final long mTime;

    public SavingSnapshot(SnapshotAccessor accessor, Bundle bundle, long eventId, long time) {
        mSnapshotAccessor = accessor;
        mBundle = bundle;
        mEventId = eventId;
        mTime = time;
    }

    protected void doExecute() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) throws Throwable {
                // Every byte array is saved inside the same transaction callback, under its bundle
                // key.
                mSnapshotAccessor.executeTransaction(mEventId, mTime, accessor -> {
                    for (String key : mBundle.keySet()) {
                        int count = mBundle.getItemCount(key);
                        // A key may hold several items, each saved separately; e.g. a key with
                        // three items yields three save calls under that key.
                        for (int i = 0; i < count; i ++) {
                            accessor.save(key, mBundle.getByteArray(key, i));
                        }
                    }
                });

                return null;
            }

            @Override
            protected void onFinish(Void result) {
                SavingSnapshot.this.finish();
            }

            protected void onFailure(Throwable cause) {
                SavingSnapshot.this.fail(cause);
            }
        }.execute();
    }
}
