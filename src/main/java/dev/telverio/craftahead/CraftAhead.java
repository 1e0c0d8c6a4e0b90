/*
 * Entry point of the mod. It registers the network payloads on the mod bus and, only on the
 * physical client, forwards end-of-tick, mouse-press and scroll events to the static
 * CraftAheadClient state machine. A scroll event is cancelled when the client reports that it used
 * it.
 */
package dev.telverio.craftahead;

import dev.telverio.craftahead.client.CraftAheadClient;
import dev.telverio.craftahead.network.StorageNetwork;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

@Mod("craftahead")
public final class CraftAhead {
    public CraftAhead(IEventBus bus) {
        // The payload registration goes on the mod bus passed to the constructor, so it happens on
        // both sides, not only on the client.
        bus.addListener(StorageNetwork::register);
        // Ticks, presses and scrolls reach the client state machine only on the client.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> CraftAheadClient.tick());
            NeoForge.EVENT_BUS.addListener(ScreenEvent.MouseButtonPressed.Pre.class,
                    event -> CraftAheadClient.mousePress(event.getButton(), event.getMouseX(), event.getMouseY()));
            NeoForge.EVENT_BUS.addListener(ScreenEvent.MouseScrolled.Pre.class, event -> {
                // A true result means CraftAheadClient consumed the scroll; cancelling the Pre
                // event keeps the open screen from also handling it.
                if (CraftAheadClient.scroll(event.getMouseX(), event.getMouseY(), event.getScrollDeltaY())) event.setCanceled(true);
            });
        }
    }
}
