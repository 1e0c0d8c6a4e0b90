/*
 * Tracks a repeating send-and-wait loop as a small state machine. The caller reports each send
 * through start, craftSent or refillSent, passing the tick and the snapshot count seen before
 * sending. snapshot then marks the wait as acknowledged once a newer count arrives. After
 * SETTLE_TICKS, tick picks the next phase from whether a result is present and whether the
 * caller's own inventory changed. An unstable tick, or a wait longer than TIMEOUT_TICKS, drops
 * back to IDLE.
 */
package dev.telverio.craftahead.logic;

/** Serialized initial→craft→refill continuation. */
public final class BulkCycle {
public enum Phase { IDLE, WAIT_INITIAL, READY, WAIT_CRAFT, NEED_REFILL, WAIT_REFILL }

public static final int TIMEOUT_TICKS = 200; public static final int SETTLE_TICKS = 1;
private Phase phase=Phase.IDLE; private long sentAt, acknowledgedAt, generation;

public Phase phase(){return phase;} public boolean active(){return phase != Phase.IDLE;} public void stop(){phase=Phase.IDLE;}
public void start(long tick, long before){ waitFor(Phase.WAIT_INITIAL, tick, before); }
public void craftSent(long tick, long before){ waitFor(Phase.WAIT_CRAFT, tick, before); }
public void refillSent(long tick, long before){ waitFor(Phase.WAIT_REFILL, tick, before); }
/**
 * Resetting acknowledgedAt to -1 stops an acknowledgement from an earlier wait from completing
 * this one.
 */
private void waitFor(Phase next, long tick, long before){ phase=next; sentAt=tick; generation=before; acknowledgedAt=-1; }

/**
 * Only a count strictly above the one recorded at send time acknowledges; with before=5, a count
 * of 5 is ignored and 6 counts.
 */
public void snapshot(long count, long tick){ if(waiting() && count>generation) acknowledgedAt=tick; }

public void tick(long tick, boolean stable, boolean resultPresent, boolean ownInventoryChanged){
    if(!active())return;
    if(!stable || (waiting() && tick-sentAt>TIMEOUT_TICKS)){stop();return;}
    // With SETTLE_TICKS of 1, an acknowledgement at tick 100 moves the phase on at tick 101, not
    // 100.
    if(waiting() && acknowledgedAt>=0 && tick-acknowledgedAt>=SETTLE_TICKS){
        switch(phase){
            case WAIT_INITIAL -> phase=resultPresent?Phase.READY:Phase.IDLE;
            // A craft that changed nothing ends the cycle, and a change that leaves no result asks
            // for a refill.
            case WAIT_CRAFT -> phase=!ownInventoryChanged?Phase.IDLE:resultPresent?Phase.READY:Phase.NEED_REFILL;
            case WAIT_REFILL -> phase=ownInventoryChanged&&resultPresent?Phase.READY:Phase.IDLE;
            default -> {}
        }
    }
}

private boolean waiting(){return phase==Phase.WAIT_INITIAL||phase==Phase.WAIT_CRAFT||phase==Phase.WAIT_REFILL;}
}
