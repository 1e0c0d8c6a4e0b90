// Part of the stand-in host: the payload channels the mod registered, and their delivery through the codecs to the other side.
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class Channels {
    private record Channel(StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec,
            IPayloadHandler<CustomPacketPayload> handler, boolean toServer) {}

    private static final Map<ResourceLocation, Channel> CHANNELS = new HashMap<>();

    private Channels() {}

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toServer) {
        CHANNELS.put(type.id(), new Channel((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) codec,
                (IPayloadHandler<CustomPacketPayload>) handler, toServer));
    }

    /** A channel is open when the mod registered it and the server has the mod too. */
    public static boolean open(ResourceLocation id) {
        return CHANNELS.containsKey(id) && Host.current().server.hasMod;
    }

    public static void send(CustomPacketPayload payload, boolean toServer) {
        Host host = Host.current();
        ResourceLocation id = payload.type().id();
        Channel channel = CHANNELS.get(id);
        if (channel == null || channel.toServer != toServer) throw new IllegalArgumentException("No channel " + id);
        ByteBuf raw = Unpooled.buffer();
        channel.codec.encode(new RegistryFriendlyByteBuf(raw, host.server.level.registryAccess()), payload);
        byte[] bytes = ByteBufUtil.getBytes(raw);
        raw.release();
        if (toServer) host.server.inbox.add(() -> {
            // A server without the mod knows no such channel and drops the payload.
            if (host.server.hasMod) receive(channel, bytes, host.server.player, host.server.level, host.server.inbox);
        });
        else host.client.inbox.add(() -> receive(channel, bytes, host.client.player, host.client.level, host.client.inbox));
    }

    private static void receive(Channel channel, byte[] bytes, Player player, Level level, Queue<Runnable> queue) {
        CustomPacketPayload payload = channel.codec.decode(new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes), level.registryAccess()));
        channel.handler.handle(payload, new IPayloadContext() {
            @Override public Player player() { return player; }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                CompletableFuture<Void> done = new CompletableFuture<>();
                queue.add(() -> {
                    task.run();
                    done.complete(null);
                });
                return done;
            }
        });
    }
}
