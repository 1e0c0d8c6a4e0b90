package dev.telverio.craftahead;

import dev.telverio.craftahead.network.StorageNetwork;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod("craftahead")
public final class CraftAhead {
    /**
     * Payload registration has to be hooked onto the mod event bus supplied here.
     */
    public CraftAhead(IEventBus bus) {
        bus.addListener(StorageNetwork::register);
    }
}
