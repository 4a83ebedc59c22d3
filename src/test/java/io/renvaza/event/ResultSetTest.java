/*
 * Tests two result containers. ResultSet stamps events that have no time with the time given to
 * its latest reset, and reset hands back everything gathered since the previous call.
 * EventResultSet gives events and results running ids, starting from the values passed to its
 * constructor, and supports commit, rollback and reset.
 */
package io.renvaza.event;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class ResultSetTest {

    @Test
    void resultSetStampsUnsetTimesAndHandsBackTheStep() {
        ResultSet set = new ResultSet();
        // After reset(100), events added without a time get 100, as checked below; the timer set
        // to 50 keeps its own time, and the encoded QTimerCommand is stamped 100 as well.
        set.reset(100);
        MTimerCommand unset = new MTimerCommand();
        unset.setCommandId(1);
        MTimerCommand timed = new MTimerCommand();
        timed.setTime(50);
        QTimerCommand encoded = new MTimerCommand().toQEvent();
        set.add(unset);
        set.add(timed);
        set.add(encoded);
        // The command result takes the command's id 1, the given status 4 and the step time 100;
        // it follows the three events, so it sits at index 3 and the request result at index 4.
        set.addCommandResult(unset, 4);
        set.addRequestResult(new Request() {
            public long getRequestId() { return 9; }
            public long getUserId() { return 8; }
            public int getVersion() { return 0; }
            public long getTime() { return 0; }
        }, 5);

        assertEquals(100, unset.getTime());
        assertEquals(50, timed.getTime());
        byte[] bytes = encoded.toByteArray();
        assertEquals(100, new QTimerCommand(bytes, 0, bytes.length).getTime());
        // reset(200) returns the five items gathered under time 100 and empties the set; anything
        // added afterwards is stamped 200.
        List<Event> step = set.reset(200);
        assertTrue(set.isEmpty());
        assertEquals(5, step.size());
        MCommandResult c = (MCommandResult) step.get(3);
        assertEquals(1, c.getCommandId());
        assertEquals(4, c.getStatus());
        assertEquals(100, c.getTime());
        MRequestResult r = (MRequestResult) step.get(4);
        assertEquals(8, r.getUserId());
        assertEquals(9, r.getRequestId());
        assertEquals(5, r.getStatus());
        assertEquals(100, r.getTime());

        set.add(new MTimerCommand());
        assertEquals(200, set.getLast().getTime());
    }

    @Test
    void eventResultSetCommitsRollsBackAndResets() {
        // Event ids start at 10 and result ids at 100: the two committed timers take events 10 and
        // 11 and results 100 and 101.
        EventResultSet set = new EventResultSet(10, 100);
        set.add(new MTimerCommand());
        set.add(new MTimerCommand().toQEvent());
        set.commit();
        set.add(new MTimerCommand());
        // The rollback drops the third timer, so its result id is released and the next result id
        // is still 102.
        set.rollback();
        assertEquals(102, set.getNextResultId());
        set.commit();
        set.add(new MCommandResult());
        set.commit();

        // Counts trace as two committed timers plus one command result, which takes event 12 and
        // result 102, leaving the current event id at 13.
        assertEquals(3, set.getCommittedEventCount());
        assertEquals(3, set.getCommittedResultCount());
        assertEquals(13, set.getCurrentEventId());
        assertEquals(12, set.getLast().getEventId());
        assertEquals(102, set.getLast().getResultId());
        // An MCommandResult was added, yet it is held in encoded QCommandResult form.
        assertTrue(set.getLast().getResult() instanceof QCommandResult);
        long[] resultIds = {100, 101, 102};
        int i = 0;
        for (EventResult r : set) {
            assertEquals(resultIds[i ++], r.getResultId());
        }

        set.add(new MTimerCommand());
        // reset discards the uncommitted timer as well as the committed items, and the next result
        // id returns to its starting value of 100.
        set.reset();
        assertEquals(0, set.getCommittedEventCount());
        assertEquals(0, set.getCommittedResultCount());
        assertEquals(100, set.getNextResultId());
        assertFalse(set.iterator().hasNext());
    }
}
