// Stand-in for Minecraft's DataComponents: the container and damage components.
package net.minecraft.core.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

public final class DataComponents {
    public static final DataComponentType<ItemContainerContents> CONTAINER = register("container", new StreamCodec<>() {
        @Override public ItemContainerContents decode(RegistryFriendlyByteBuf buffer) {
            List<ItemStack> items = new ArrayList<>();
            // There is no count limit here; Minecraft's container codec rejects lists longer than
            // 256 stacks.
            for (int n = buffer.readVarInt(); n > 0; n--) items.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer));
            return ItemContainerContents.fromItems(items);
        }
        @Override public void encode(RegistryFriendlyByteBuf buffer, ItemContainerContents contents) {
            List<ItemStack> items = contents.stream().toList();
            buffer.writeVarInt(items.size());
            for (ItemStack stack : items) ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, stack);
        }
    });
    public static final DataComponentType<Integer> DAMAGE = register("damage", new StreamCodec<>() {
        @Override public Integer decode(RegistryFriendlyByteBuf buffer) { return buffer.readVarInt(); }
        @Override public void encode(RegistryFriendlyByteBuf buffer, Integer damage) { buffer.writeVarInt(damage); }
    });

    private DataComponents() {}

    private static <T> DataComponentType<T> register(String name, StreamCodec<RegistryFriendlyByteBuf, T> codec) {
        return BuiltInRegistries.DATA_COMPONENT_TYPE.register(
                ResourceLocation.fromNamespaceAndPath("minecraft", name), new DataComponentType<>(codec));
    }
}
