// Stand-in for Sophisticated Backpacks' RequestBackpackInventoryContentsPayload: the client asks for a backpack's contents; the server's answer (Contents) fills the client's copy.
package net.p3pp3rf1y.sophisticatedbackpacks.network;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackStorage;
import net.p3pp3rf1y.sophisticatedcore.inventory.InventoryHandler;
import standin.Channels;

public record RequestBackpackInventoryContentsPayload(UUID uuid) implements CustomPacketPayload {
    static final Type<RequestBackpackInventoryContentsPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sophisticatedbackpacks", "request_contents"));

    // Both channels open when the payload is first made, before the client asks whether the server has them.
    static {
        Channels.register(TYPE, new StreamCodec<RegistryFriendlyByteBuf, RequestBackpackInventoryContentsPayload>() {
            @Override public RequestBackpackInventoryContentsPayload decode(RegistryFriendlyByteBuf buffer) { return new RequestBackpackInventoryContentsPayload(buffer.readUUID()); }
            @Override public void encode(RegistryFriendlyByteBuf buffer, RequestBackpackInventoryContentsPayload request) { buffer.writeUUID(request.uuid); }
        }, (request, context) -> BackpackStorage.SERVER.getBackpackContents(request.uuid).ifPresent(
                tag -> PacketDistributor.sendToPlayer((ServerPlayer) context.player(), new Contents(request.uuid, tag))), true);
        Channels.register(Contents.TYPE, Contents.CODEC, (answer, context) -> BackpackStorage.get().contents.put(answer.uuid, answer.tag), false);
    }

    @Override public Type<RequestBackpackInventoryContentsPayload> type() { return TYPE; }

    /** The server's answer: the saved contents, sent entry by entry (Slot, id, count). */
    public record Contents(UUID uuid, CompoundTag tag) implements CustomPacketPayload {
        static final Type<Contents> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("sophisticatedbackpacks", "contents"));
        /**
         * This codec carries only the Slot, id and count of each inventory Items entry, so
         * anything else in the tag, such as stack components, is lost, unlike the mod's answer,
         * which carries the whole contents tag.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, Contents> CODEC = new StreamCodec<>() {
            @Override public Contents decode(RegistryFriendlyByteBuf buffer) {
                Contents contents = new Contents(buffer.readUUID(), new CompoundTag());
                for (int n = buffer.readVarInt(); n > 0; n--) InventoryHandler.add(contents.tag, buffer.readInt(), buffer.readUtf(), buffer.readInt());
                return contents;
            }
            @Override public void encode(RegistryFriendlyByteBuf buffer, Contents contents) {
                ListTag items = contents.tag.getCompound("inventory").getList("Items", Tag.TAG_COMPOUND);
                buffer.writeUUID(contents.uuid);
                buffer.writeVarInt(items.size());
                for (int i = 0; i < items.size(); i++) {
                    buffer.writeInt(items.getCompound(i).getInt("Slot"));
                    buffer.writeUtf(items.getCompound(i).getString("id"));
                    buffer.writeInt(items.getCompound(i).getInt("count"));
                }
            }
        };

        @Override public Type<Contents> type() { return TYPE; }
    }
}
