// Stand-in for Traveler's Backpack's backpack_container component: the backpack's slots, copied in, with its network codec.
package com.tiviacz.travelersbackpack.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public record BackpackContainerContents(List<ItemStack> items) {
    public static final StreamCodec<RegistryFriendlyByteBuf, BackpackContainerContents> CODEC = new StreamCodec<>() {
        @Override public BackpackContainerContents decode(RegistryFriendlyByteBuf buffer) {
            List<ItemStack> items = new ArrayList<>();
            for (int n = buffer.readVarInt(); n > 0; n--) items.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer));
            return new BackpackContainerContents(items);
        }
        @Override public void encode(RegistryFriendlyByteBuf buffer, BackpackContainerContents contents) {
            buffer.writeVarInt(contents.items.size());
            for (ItemStack stack : contents.items) ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, stack);
        }
    };

    public BackpackContainerContents { items = items.stream().map(ItemStack::copy).toList(); }

    public List<ItemStack> getItems() { return items; }
}
