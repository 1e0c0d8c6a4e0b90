// Stand-in for Minecraft's TieredItem: a tool of a material tier.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.tags.TagKey;

public class TieredItem extends Item {
    private final Tier tier;

    public TieredItem(Tier tier, int maxStackSize, int maxDamage, Item craftingRemainder, Set<TagKey<Item>> tags) {
        super(maxStackSize, maxDamage, craftingRemainder, tags);
        this.tier = tier;
    }

    public Tier getTier() { return tier; }
}
