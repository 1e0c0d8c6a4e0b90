// Stand-in for Minecraft's recipe book: the ids of the recipes a player has unlocked.
package net.minecraft.stats;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;

public class RecipeBook {
    private final Set<ResourceLocation> known = new HashSet<>();

    public boolean contains(RecipeHolder<?> recipe) { return recipe != null && known.contains(recipe.id()); }
    public boolean contains(ResourceLocation id) { return known.contains(id); }
    public void add(ResourceLocation id) { known.add(id); }
    public void remove(ResourceLocation id) { known.remove(id); }
}
