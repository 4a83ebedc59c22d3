/*
 * Collects the results produced while a run of events is processed, one event at a time. add
 * stages a result tagged with the current event ID and the next result ID. commit moves staged
 * results to the committed list and advances to the next event. rollback drops staged results and
 * rewinds the result ID. Only committed results are visible through iteration and the counters,
 * and reset returns everything to the starting IDs.
 */
package io.renvaza.event;

import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;

public class EventResultSet implements Iterable<EventResult> {

    private final long mFirstEventId;
    private final long mFirstResultId;

    private long mCurrentEventId;
    private long mNextResultId;
    /**
     * Next result ID as of the last commit that had staged results; rollback rewinds mNextResultId
     * to it.
     */
    private long mSavedResultId;

    private Deque<EventResult> mAddedResults = new LinkedList<>();
    private Deque<EventResult> mCommittedResults = new LinkedList<>();

    public EventResultSet(long firstEventId, long firstResultId) {
        mCurrentEventId = firstEventId;
        mFirstEventId = firstEventId;
        mSavedResultId = firstResultId;
        mNextResultId = firstResultId;
        mFirstResultId = firstResultId;
    }

    public final int getCommittedEventCount() {
        // Counts commit calls since construction or the last reset, including events that produced
        // no results; the difference is cast to int.
        return (int) (mCurrentEventId - mFirstEventId);
    }

    public final int getCommittedResultCount() {
        return mCommittedResults.size();
    }

    public final EventResult getLast() {
        // LinkedList.getLast throws NoSuchElementException when nothing has been committed.
        return mCommittedResults.getLast();
    }

    public final long getFirstEventId() {
        return mFirstEventId;
    }

    public final long getCurrentEventId() {
        return mCurrentEventId;
    }

    public final long getNextResultId() {
        return mNextResultId;
    }

    public final void add(MEvent e) {
        add(e.toQEvent());
    }

    public final void add(QEvent e) {
        mAddedResults.add(new EventResult(mCurrentEventId, mNextResultId ++, e));
    }

    public final void addAll(ResultSet resultSet) {
        for (Event r : resultSet) {
            if (r instanceof MEvent) {
                add((MEvent) r);
            } else if (r instanceof QEvent) {
                add((QEvent) r);
            } else {
                // Only MEvent and QEvent results are accepted; MEvent ones are converted with
                // toQEvent before staging.
                throw new UnsupportedOperationException();
            }
        }
    }

    public void commit() {
        // The event ID advances even when the event staged no results, so each commit uses up
        // exactly one event ID.
        mCurrentEventId += 1;
        if (! mAddedResults.isEmpty()) {
            mSavedResultId = mNextResultId;
            mCommittedResults.addAll(mAddedResults);
            mAddedResults = new LinkedList<>();
        }
    }

    public final void rollback() {
        // The next staged result reuses the IDs the dropped results had taken.
        mNextResultId = mSavedResultId;
        mAddedResults = new LinkedList<>();
    }

    public final void reset() {
        if (! mAddedResults.isEmpty()) {
            mAddedResults = new LinkedList<>();
        }
        if (! mCommittedResults.isEmpty()) {
            mCommittedResults = new LinkedList<>();
        }
        mSavedResultId = mNextResultId = mFirstResultId;
        mCurrentEventId = mFirstEventId;
    }

    @Override
    public final Iterator<EventResult> iterator() {
        return mCommittedResults.iterator();
    }
}
