// Stand-in for Minecraft's ItemTags: the item tags the mod and the world use.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> FENCES = tag("fences"),
            PICKAXES = tag("pickaxes"), AXES = tag("axes"), SHOVELS = tag("shovels"), HOES = tag("hoes"),
            SWORDS = tag("swords");

    private ItemTags() {}
    private static TagKey<Item> tag(String name) { return new TagKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", name)); }
}
