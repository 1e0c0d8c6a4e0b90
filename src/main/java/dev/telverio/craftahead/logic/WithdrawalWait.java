/*
 * Matches one pending withdrawal request with a later server snapshot. Call start, then reply once
 * the server answers, then poll ready each tick. A non-null recipe marks the wait as active. A
 * wrong menu, a timeout or a refusal sets failed and clears the recipe.
 */
package dev.telverio.craftahead.logic;

/**
 * Correlates one pending withdrawal request with a later server snapshot.
 */
public final class WithdrawalWait {
	private long sequence, token, started, generation;
	private int menu;
	private String recipe;
	private boolean accepted, failed;

	public long start(int menu, String recipe, long tick, long snapshots) {
		cancel();
		this.menu = menu;
		this.recipe = recipe;
		this.started = tick;
		this.generation = snapshots;
		// Each start gets a new token from the sequence, so a reply to an older request can never
		// match the current one.
		return (this.token = ++sequence);
	}

	public void reply(long token, int menu, boolean accepted) {
		// Replies from a stale token or another menu are dropped, so they cannot change this wait.
		if (!active() || this.token != token || this.menu != menu) return;
		this.accepted = accepted;
		if (!accepted) {
			failed = true;
			recipe = null;
		}
	}

	/** Requires a snapshot newer than the one known when the wait started. */
	public boolean ready(int menu, long tick, long snapshots) {
		if (!active()) return false;
		// A menu change or more than BulkCycle.TIMEOUT_TICKS since start ends the wait as failed,
		// even if the server accepted.
		if (this.menu != menu || tick - started > BulkCycle.TIMEOUT_TICKS) {
			failed = true;
			recipe = null;
			return false;
		}
		// Both checks are needed: the server must have accepted, and a snapshot must have arrived
		// after start, so a snapshot from before the request is never taken as the result.
		return accepted && snapshots > generation;
	}

	public String recipe() { return recipe; }
	public boolean active() { return recipe != null; }
	public boolean failed() { return failed; }

	public void cancel() {
		recipe = null;
		accepted = failed = false;
	}
}
