// Stand-in for Traveler's Backpack's TravelersBackpackItem: a backpack item, its slots in the backpack_container component (registered with the item).
package com.tiviacz.travelersbackpack.items;

import java.util.Set;

import com.tiviacz.travelersbackpack.components.BackpackContainerContents;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public class TravelersBackpackItem extends Item {
    public static final DataComponentType<BackpackContainerContents> BACKPACK_CONTAINER = BuiltInRegistries.DATA_COMPONENT_TYPE.register(
            ResourceLocation.fromNamespaceAndPath("travelersbackpack", "backpack_container"), new DataComponentType<>(BackpackContainerContents.CODEC));

    /**
     * Takes the stack size, durability, crafting remainder and tags as arguments, where
     * Minecraft's Item is built from an Item.Properties.
     */
    public TravelersBackpackItem(int maxStackSize, int maxDamage, Item craftingRemainder, Set<TagKey<Item>> tags) {
        super(maxStackSize, maxDamage, craftingRemainder, tags);
    }
}
