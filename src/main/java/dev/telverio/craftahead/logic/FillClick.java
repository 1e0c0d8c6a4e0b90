/*
 * Tracks a click that may be followed by a second within DOUBLE_CLICK_MS, and holds the fill until
 * a snapshot newer than the recorded generation arrives. start records the time and generation,
 * and second claims the single allowed follow-up. awaitFill re-arms confirmation for a new
 * generation. ready holds only when a second click was requested and confirmed.
 */
package dev.telverio.craftahead.logic;

/** Double-click state that waits for a snapshot before the second click is acted on. */
public final class FillClick {
  public static final long DOUBLE_CLICK_MS = 250;

  private long started;

  private long generation;

  private boolean active, requested, confirmed;

  public void start(long now, long generation) {
    started = now;
    this.generation = generation;
    active = true;
    requested = false;
    confirmed = false;
  }

  public boolean second(long now) {
    // A clock that goes backwards or a gap over the window rejects the click; 250 ms after start
    // still counts, 251 does not.
    if (!active || requested || now - started < 0 || now - started > DOUBLE_CLICK_MS) return false;
    requested = true;
    return true;
  }

  public boolean acceptsSecond(long now) {
    return active && !requested && now >= started && now - started <= DOUBLE_CLICK_MS;
  }

  public void snapshot(long generation) {
    if (active && generation > this.generation) confirmed = true;
  }

  public void awaitFill(long generation) {
    this.generation = generation;
    confirmed = false;
  }

  public boolean ready() {
    return active && requested && confirmed;
  }

  public boolean active() {
    return active;
  }

  public void expire(long now) {
    // Only an unrequested click whose snapshot already arrived expires; an unconfirmed one stays
    // active.
    if (active && !requested && confirmed && now - started > DOUBLE_CLICK_MS) cancel();
  }

  public void cancel() {
    active = false;
    requested = false;
    confirmed = false;
  }
}
