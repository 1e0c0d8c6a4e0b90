/*
 * Drives BulkCycle's phases with explicit tick numbers. A snapshot is judged only once it has
 * settled, and only if its number is newer than the last one. The phase then moves among
 * WAIT_INITIAL, READY, NEED_REFILL and IDLE depending on whether a result is shown and whether
 * anything changed. Further cases cover the wait timeout and the stop on the second tick flag.
 */
package dev.telverio.craftahead.logic;

import static dev.telverio.craftahead.logic.BulkCycle.Phase.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BulkCycleTest {
    /** A snapshot numbered count at tick, judged once settled. */
    static BulkCycle.Phase settle(BulkCycle b, long count, long tick, boolean result, boolean changed) {
        // Records the snapshot, then ticks exactly SETTLE_TICKS later with the given result and
        // changed flags.
        b.snapshot(count, tick);
        b.tick(tick + BulkCycle.SETTLE_TICKS, true, result, changed);
        return b.phase();
    }

    @Test
    void phasesFollowTheSettledOutcomeOfANewerSnapshot() {
        var b = new BulkCycle();
        b.start(0, 10);
        // Snapshot 10 is the count given to start, not a newer one, so the phase stays
        // WAIT_INITIAL.
        assertEquals(WAIT_INITIAL, settle(b, 10, 1, true, false));
        b.snapshot(11, 3);
        // Judged at the same tick it arrived, snapshot 11 has not settled; one tick later it has,
        // and the phase turns READY.
        b.tick(3, true, true, false);
        assertEquals(WAIT_INITIAL, b.phase());
        b.tick(4, true, true, false);
        assertEquals(READY, b.phase());
        b.craftSent(5, 11);
        // After a craft, a settled snapshot with no result but a change asks for a refill.
        assertEquals(NEED_REFILL, settle(b, 12, 6, false, true));
        b.refillSent(8, 12);
        assertEquals(READY, settle(b, 13, 9, true, true));
        b.craftSent(11, 13);
        assertEquals(READY, settle(b, 14, 12, true, true));
        b.craftSent(14, 14);
        // A craft followed by a result with no change ends the run.
        assertEquals(IDLE, settle(b, 15, 15, true, false));
        b.start(17, 15);
        // After a fresh start, no result and no change leave the phase IDLE.
        assertEquals(IDLE, settle(b, 16, 18, false, false));
        b.refillSent(20, 16);
        assertEquals(IDLE, settle(b, 17, 21, true, false));
    }

    @Test
    void timeoutWhileWaitingAndInstabilityStop() {
        var b = new BulkCycle();
        b.start(0, 0);
        b.tick(BulkCycle.TIMEOUT_TICKS, true, false, false);
        assertEquals(WAIT_INITIAL, b.phase());
        // At exactly TIMEOUT_TICKS it is still waiting; one tick later it gives up.
        b.tick(BulkCycle.TIMEOUT_TICKS + 1, true, false, false);
        assertEquals(IDLE, b.phase());
        b.start(0, 0);
        assertEquals(READY, settle(b, 1, 1, true, false));
        b.tick(500, true, false, false);
        assertEquals(READY, b.phase());
        // The second flag turning false stops a READY run at once.
        b.tick(501, false, true, false);
        assertEquals(IDLE, b.phase());
    }
}
