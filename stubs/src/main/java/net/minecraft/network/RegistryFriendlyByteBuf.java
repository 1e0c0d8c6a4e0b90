// Stand-in for Minecraft's RegistryFriendlyByteBuf: a FriendlyByteBuf made with the registries (global here).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.RegistryAccess;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf buffer, RegistryAccess registries) {
        super(buffer);
    }
}
