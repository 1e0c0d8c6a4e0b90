// Stand-in for NeoForge's PacketDistributor: encodes a payload with its registered codec and queues it for the other side.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import standin.Channels;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Channels.send(payload, true);
        for (CustomPacketPayload more : payloads) Channels.send(more, true);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Channels.send(payload, false);
        for (CustomPacketPayload more : payloads) Channels.send(more, false);
    }
}
