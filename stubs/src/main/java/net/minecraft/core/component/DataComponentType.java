// Stand-in for Minecraft's DataComponentType: a kind of component, with its network codec.
package net.minecraft.core.component;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record DataComponentType<T>(StreamCodec<RegistryFriendlyByteBuf, T> streamCodec) {}
