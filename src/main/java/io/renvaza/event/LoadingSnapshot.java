/*
 * Task that loads snapshot entries on a background AsyncTask and publishes them to the task
 * context. It stores a Bundle of each entry's data keyed by its type, plus the event ID and time
 * of the last entry in the list. With an event ID above zero it asks for the snapshot before that
 * event; otherwise it asks for the latest one. The accessor is initialised before every load.
 */
package io.renvaza.event;

import io.renvaza.os.AsyncTask;
import io.renvaza.os.Task;
import io.renvaza.util.Bundle;

import java.util.List;

public class LoadingSnapshot extends Task {

    public static final String BUNDLE = "snapshot-bundle";
    public static final String EVENT_ID = "snapshot-event-id";
    public static final String TIME = "snapshot-time";

    private final SnapshotAccessor mSnapshotAccessor;

    /**
     * Holds the requested event ID until the load runs, then is overwritten with the loaded
     * snapshot's event ID.
     */
    private long mEventId;
    private long mTime;

    /**
     * Constructs a task to load the latest snapshot.
     * @param snapshotAccessor
     */
    public LoadingSnapshot(SnapshotAccessor snapshotAccessor) {
        this(snapshotAccessor, 0);
    }

    /**
     * Constructs a task to load the snapshot before a certain event.
     * @param snapshotAccessor
     * @param eventId
     */
    public LoadingSnapshot(SnapshotAccessor snapshotAccessor, long eventId) {
        mSnapshotAccessor = snapshotAccessor;
        mEventId = eventId;
    }

    @Override
    protected void doExecute() {
        new AsyncTask<Void, Void, Bundle>() {
            @Override
            protected Bundle doInBackground(Void... params) throws Throwable {
                mSnapshotAccessor.init();
                Bundle bundle = new Bundle();
                List<SnapshotEntry> snapshotList;
                if (mEventId > 0) {
                    snapshotList = mSnapshotAccessor.loadBefore(mEventId);
                } else {
                    snapshotList = mSnapshotAccessor.load();
                }
                if (! snapshotList.isEmpty()) {
                    for (SnapshotEntry e : snapshotList) {
                        bundle.putByteArray(e.getType(), e.getData());
                        // Each iteration overwrites the ID and time, so the last entry in the list
                        // decides both.
                        mEventId = e.getId();
                        mTime = e.getTime();
                    }
                } else {
                    // When no snapshot is found, the context gets event ID 0 and time 0 along with
                    // an empty bundle.
                    mEventId = 0;
                    mTime = 0;
                }
                return bundle;
            }

            @Override
            protected void onFinish(Bundle snapshotBundle) {
                getContext().putObject(BUNDLE, snapshotBundle);
                getContext().putLong(EVENT_ID, mEventId);
                getContext().putLong(TIME, mTime);
                LoadingSnapshot.this.finish();
            }

            @Override
            protected void onFailure(Throwable cause) {
                LoadingSnapshot.this.fail(cause);
            }
        }.execute();
    }
}
