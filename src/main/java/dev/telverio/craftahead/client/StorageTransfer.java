/*
 * Sends a storage transfer request to the server. It only does so when the connection has both the
 * request and the reply channels.
 */
package dev.telverio.craftahead.client;

import dev.telverio.craftahead.network.StorageNetwork;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.PacketDistributor;

final class StorageTransfer {
    private StorageTransfer() {
    }

    static boolean available() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // Both channels are needed, since a request would go unanswered without the reply channel.
        return connection != null && connection.hasChannel(StorageNetwork.Request.TYPE)
                && connection.hasChannel(StorageNetwork.Reply.TYPE);
    }

    static boolean send(long token, AbstractContainerMenu menu, Suggestions.Suggestion suggestion) {
        if (!available()) {
            return false;
        }
        // The request carries the menu's container and state ids, the recipe id, copies of the
        // grid and the suggestion's plan.
        StorageNetwork.Request request = new StorageNetwork.Request(token, menu.containerId,
                menu.getStateId(), suggestion.holder().id(), InventorySafety.grid(menu), suggestion.plan());
        // The request is first encoded into a throwaway buffer, released in finally, so an
        // encoding error throws before anything is sent.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(
                Unpooled.buffer(), Minecraft.getInstance().level.registryAccess());
        try {
            request.write(buffer);
        } finally {
            buffer.release();
        }
        PacketDistributor.sendToServer(request);
        // True means only that the request was handed off, not that the server accepted it.
        return true;
    }
}
