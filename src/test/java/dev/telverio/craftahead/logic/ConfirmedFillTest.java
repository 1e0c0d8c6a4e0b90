/*
 * ConfirmedFill hands out the steps of a ContainerFillPlan one at a time. Each step is released
 * only after a snapshot, numbered higher than the one that released the previous step, matches the
 * menu and cursor that step predicted. A mismatch fails the fill for good. The fill also fails
 * when no step is confirmed within TIMEOUT_TICKS of the last one sent.
 */
package dev.telverio.craftahead.logic;

import static dev.telverio.craftahead.logic.ContainerFillPlanTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import org.junit.jupiter.api.Test;

class ConfirmedFillTest {
    /** Two steps: pick up the single plank in slot 10, put it in grid slot 1. */
    static final ContainerFillPlan.Plan<String> PLAN = ContainerFillPlan.create(menu(Map.of(10, st("plank", 1))),
            targets("plank"), String::equals).orElseThrow();

    @Test
    void stepsAreReleasedOnlyAfterANewerMatchingSnapshot() {
        var fill = new ConfirmedFill<String>(String::equals);
        fill.start(PLAN, 0, 5);
        fill.snapshot(PLAN.initial(), EMPTY, 5);
        // Snapshot 5 is not newer than the 5 given to start, so no step is released yet.
        assertNull(fill.next(1, 5));
        fill.snapshot(PLAN.initial(), EMPTY, 6);
        var first = fill.next(2, 6);
        assertEquals(PLAN.steps().get(0), first);
        fill.snapshot(first.after(), first.carried(), 6);
        // The snapshot matches, but its number 6 already released the first step, so the second
        // waits for 7.
        assertNull(fill.next(3, 6));
        fill.snapshot(first.after(), first.carried(), 7);
        var second = fill.next(4, 7);
        assertEquals(PLAN.steps().get(1), second);
        fill.snapshot(second.after(), second.carried(), 8);
        assertNull(fill.next(5, 8));
        assertTrue(fill.done());
    }

    @Test
    void aDifferingSnapshotFailsThePlanForGood() {
        var fill = new ConfirmedFill<String>(String::equals);
        fill.start(PLAN, 0, 5);
        fill.snapshot(PLAN.initial(), EMPTY, 6);
        var first = fill.next(1, 6);
        // The cursor should hold the plank after the first step; an empty cursor differs, so the
        // fill fails.
        fill.snapshot(first.after(), EMPTY, 7);
        assertTrue(fill.failed());
        fill.snapshot(first.after(), first.carried(), 8);
        assertNull(fill.next(2, 8));
    }

    @Test
    void timeoutCountsFromTheLastStepSent() {
        var fill = new ConfirmedFill<String>(String::equals);
        fill.start(PLAN, 0, 5);
        fill.snapshot(PLAN.initial(), EMPTY, 6);
        var first = fill.next(150, 6);
        fill.snapshot(first.after(), first.carried(), 7);
        // The second step was sent TIMEOUT_TICKS after the first, which is not too late. Nothing
        // confirms it by one tick past a further TIMEOUT_TICKS, so the fill fails.
        assertNotNull(fill.next(150 + BulkCycle.TIMEOUT_TICKS, 7));
        assertNull(fill.next(151 + 2 * BulkCycle.TIMEOUT_TICKS, 7));
        assertTrue(fill.failed());
    }
}
