/*
 * Picks which owned id to request next. Grants are limited to one per GLOBAL_INTERVAL ticks
 * overall and one per BACKPACK_INTERVAL ticks for each id, with the oldest request going first.
 */
package dev.telverio.craftahead.logic;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class StorageRequests {
    private final Map<UUID, Long> requested = new HashMap<>();
    private long next;

    /**
     * Forgets per-id times but not the global cooldown.
     */
    public void clear() {
        requested.clear();
    }

    public UUID next(final Set<UUID> owned, final long tick) {
        requested.keySet().retainAll(owned);
        if (tick < next)
            return null;
        // Never-requested ids sort first, ties break on string form, and such ids always pass the
        // per-id check.
        final UUID id = owned.stream()
                .min(Comparator.<UUID>comparingLong(u -> requested.getOrDefault(u, -BACKPACK_INTERVAL))
                        .thenComparing(UUID::toString))
                .orElse(null);
        if (id == null || tick - requested.getOrDefault(id, tick - BACKPACK_INTERVAL) < BACKPACK_INTERVAL)
            return null;
        next = tick + GLOBAL_INTERVAL;
        requested.put(id, tick);
        return id;
    }

    public static final long GLOBAL_INTERVAL = 20;
    public static final long BACKPACK_INTERVAL = 100;
}
