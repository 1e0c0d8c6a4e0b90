// Stand-in for Minecraft's Item: stack size, durability, crafting remainder and tags.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.tags.TagKey;

public class Item {
    final int maxStackSize, maxDamage;
    final Set<TagKey<Item>> tags;
    private final Item craftingRemainder;

    public Item(int maxStackSize, int maxDamage, Item craftingRemainder, Set<TagKey<Item>> tags) {
        this.maxStackSize = maxStackSize;
        this.maxDamage = maxDamage;
        this.craftingRemainder = craftingRemainder;
        this.tags = Set.copyOf(tags);
    }

    /** What stays in the grid after crafting with this item (a milk bucket leaves a bucket), or null. */
    public Item getCraftingRemainingItem() { return craftingRemainder; }
}
