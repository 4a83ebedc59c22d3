/*
 * Collects the events of one step and stamps each added event whose time is negative with the
 * set's current time. reset() hands over the collected list and starts an empty one, and the time
 * it sets applies to events added afterwards.
 */
package io.renvaza.event;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ResultSet implements Iterable<Event> {
    private long mCurrentTime;

    public final long getCurrentTime() {
        return mCurrentTime;
    }

    private List<Event> mItems = new LinkedList<>();

    public final boolean isEmpty() {
        return mItems.isEmpty();
    }

    public final int size() {
        return mItems.size();
    }

    public final Event getLast() {
        return mItems.size() > 0 ? mItems.get(mItems.size() - 1) : null;
    }

    public final void add(Event e) {
        // Only negative times count as unset; e.g. with current time 1000, an event at -1 becomes
        // 1000 while one at 0 stays 0. An event that is neither MEvent nor QEvent keeps its
        // negative time.
        if (e.getTime() < 0) {
            if (e instanceof MEvent) {
                ((MEvent) e).setTime(mCurrentTime);
            } else if (e instanceof QEvent) {
                ((QEvent) e).setTime(mCurrentTime);
            }
        }
        mItems.add(e);
    }

    public final void addAll(Collection<Event> c) {
        for (Event e : c) {
            add(e);
        }
    }

    /**
     * Unlike the collection overload, this copies the other set's events without stamping them.
     */
    public final void addAll(ResultSet o) {
        mItems.addAll(o.mItems);
    }

    /**
     * Until the first reset, the current time is 0.
     */
    public List<Event> reset(long time) {
        List<Event> r = mItems;
        mItems = new LinkedList<>();
        mCurrentTime = time;
        return r;
    }

    public void addCommandResult(Command cmd, int status) {
        MCommandResult e = new MCommandResult();
        e.setCommandId(cmd.getCommandId());
        e.setStatus(status);
        // Passing through add() gives the result the current time if its own time is negative.
        add(e);
    }

    public void addRequestResult(Request request, int status) {
        MRequestResult e = new MRequestResult();
        e.setUserId(request.getUserId());
        e.setRequestId(request.getRequestId());
        e.setStatus(status);
        add(e);
    }

    @Override
    public final Iterator<Event> iterator() {
        return mItems.iterator();
    }
}
