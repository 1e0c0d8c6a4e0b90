// Stand-in for Minecraft's RegistryFriendlyByteBuf: a FriendlyByteBuf with the registries.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.RegistryAccess;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    private final RegistryAccess registries;

    public RegistryFriendlyByteBuf(ByteBuf buffer, RegistryAccess registries) {
        super(buffer);
        this.registries = registries;
    }

    public RegistryAccess registryAccess() { return registries; }
}
