// Stand-in for Sophisticated Backpacks' BackpackStorage: backpack contents ({inventory:{Items:[{Slot, id, count}]}}) by storage id; the server's, and the client's copy.
package net.p3pp3rf1y.sophisticatedbackpacks.backpack;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public final class BackpackStorage {
    public static final BackpackStorage SERVER = new BackpackStorage();
    private static final BackpackStorage CLIENT = new BackpackStorage();
    public final Map<UUID, CompoundTag> contents = new HashMap<>();

    /** The client's copy, filled by the server's answers to its requests (the mod calls this on the client). */
    public static BackpackStorage get() { return CLIENT; }

    public Optional<CompoundTag> getBackpackContents(UUID id) { return Optional.ofNullable(contents.get(id)); }
}
