/*
 * Defines the storage-withdrawal request sent from client to server and the reply sent back, and
 * registers a handler for each under the optional protocol version "1". The server handler runs
 * `StoragePull.withdraw` as enqueued work and treats a thrown `RuntimeException` or `LinkageError`
 * as a refusal. It then resyncs the player's open menu and answers with a `Reply` that echoes the
 * request's token and menu id. The client handler passes the token, menu id and outcome to
 * `CraftAheadClient.withdrawalResult`.
 */
package dev.telverio.craftahead.network;

import com.mojang.logging.LogUtils;

import dev.telverio.craftahead.client.CraftAheadClient;
import dev.telverio.craftahead.server.StoragePull;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class StorageNetwork {
    /**
     * Upper bound in bytes for one encoded request. `write` checks it against the bytes it just
     * appended, and `read` checks it against the readable bytes before decoding anything.
     */
    public static final int MAX_BYTES = 30000;

    private StorageNetwork() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1").optional();
        // `enqueueWork` defers the withdrawal to the main server thread, so it never touches the
        // player, inventory or menu from the network thread.
        registrar.playToServer(Request.TYPE, Request.CODEC, (request, context) -> context.enqueueWork(() -> {
            Player player = context.player();
            // A context player that is not a `ServerPlayer` is ignored, and no reply is sent.
            if (player instanceof ServerPlayer serverPlayer) {
                boolean accepted = false;
                try {
                    accepted = StoragePull.withdraw(serverPlayer, request.menu(), request.revision(),
                            request.recipe(), request.grid(), request.target());
                } catch (RuntimeException | LinkageError error) {
                    LogUtils.getLogger().warn("CraftAhead storage request refused", error);
                }
                // This runs whether the request was accepted, refused or threw, so the client's
                // grid and inventory are resynced to server state in every case.
                serverPlayer.containerMenu.broadcastFullState();
                // Every handled request from a server player gets exactly one reply, and a failed
                // request replies with `accepted` false.
                PacketDistributor.sendToPlayer(serverPlayer,
                        new Reply(request.token(), request.menu(), accepted));
            }
        }));
        registrar.playToClient(Reply.TYPE, Reply.CODEC, (reply, context) ->
                context.enqueueWork(() -> CraftAheadClient.withdrawalResult(
                        reply.token(), reply.menu(), reply.accepted())));
    }

    public record Request(long token, int menu, int revision, ResourceLocation recipe,
                          List<ItemStack> grid, List<ItemStack> target)
            implements CustomPacketPayload {
        public static final Type<Request> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
                "craftahead", "storage_request"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC =
                new StreamCodec<>() {
                    @Override public Request decode(RegistryFriendlyByteBuf buffer) {
                        return Request.read(buffer);
                    }
                    @Override public void encode(RegistryFriendlyByteBuf buffer,
                            Request request) {
                        request.write(buffer);
                    }
                };
        /**
         * Each stack is copied into an unmodifiable list, so later changes to the caller's stacks
         * do not alter the payload.
         */
        public Request {
            grid = grid.stream().map(ItemStack::copy).toList();
            target = target.stream().map(ItemStack::copy).toList();
        }
        @Override public Type<Request> type() { return TYPE; }

        /**
         * Wire layout: long token, varint menu, varint revision, recipe id, then 9 grid stacks and
         * 9 target stacks in the optional codec, which also encodes empty stacks. `read` must
         * consume fields in this exact order.
         */
        public void write(RegistryFriendlyByteBuf buffer) {
            int start = buffer.writerIndex();
            buffer.writeLong(token);
            buffer.writeVarInt(menu);
            buffer.writeVarInt(revision);
            buffer.writeResourceLocation(recipe);
            if (grid.size() != 9 || target.size() != 9) {
                throw new IllegalArgumentException("Invalid crafting grid");
            }
            for (ItemStack stack : grid) {
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, stack);
            }
            for (ItemStack stack : target) {
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, stack);
            }
            // The size is measured from this call's starting writer index, so bytes already in the
            // buffer are not counted toward `MAX_BYTES`.
            if (buffer.writerIndex() - start > MAX_BYTES) {
                throw new IllegalArgumentException("Storage request too large");
            }
        }

        /**
         * Decodes the layout written by `write`, with a fixed count of 9 stacks per list.
         */
        static Request read(RegistryFriendlyByteBuf buffer) {
            if (buffer.readableBytes() > MAX_BYTES) {
                throw new IllegalArgumentException("Storage request too large");
            }
            long token = buffer.readLong();
            int menu = buffer.readVarInt();
            int revision = buffer.readVarInt();
            ResourceLocation recipe = buffer.readResourceLocation();
            List<ItemStack> grid = new ArrayList<>();
            List<ItemStack> target = new ArrayList<>();
            for (int i = 0; i < 9; i++) {
                grid.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer));
            }
            for (int i = 0; i < 9; i++) {
                target.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer));
            }
            // Leftover bytes mean the payload was not exactly header plus 18 stacks, so decoding
            // fails instead of ignoring the trailing data.
            if (buffer.isReadable()) {
                throw new IllegalArgumentException("Unexpected storage data");
            }
            return new Request(token, menu, revision, recipe, grid, target);
        }
    }

    /**
     * The server's answer. `token` and `menu` are copied from the `Request`, and `accepted` is the
     * withdrawal result.
     */
    public record Reply(long token, int menu, boolean accepted)
            implements CustomPacketPayload {
        public static final Type<Reply> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
                "craftahead", "storage_reply"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Reply> CODEC =
                new StreamCodec<>() {
                    @Override public Reply decode(RegistryFriendlyByteBuf buffer) {
                        // Fields are read in the same order the encoder writes them: long, varint,
                        // boolean.
                        return new Reply(buffer.readLong(), buffer.readVarInt(), buffer.readBoolean());
                    }
                    @Override public void encode(RegistryFriendlyByteBuf buffer, Reply reply) {
                        buffer.writeLong(reply.token());
                        buffer.writeVarInt(reply.menu());
                        buffer.writeBoolean(reply.accepted());
                    }
                };
        @Override public Type<Reply> type() { return TYPE; }
    }
}
