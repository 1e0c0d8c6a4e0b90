// Stand-in for Minecraft's Level: a client or server level's recipes and registries.
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.crafting.RecipeManager;

public abstract class Level {
    private final RecipeManager recipes;
    private final RegistryAccess registries;

    protected Level(RecipeManager recipes, RegistryAccess registries) {
        this.recipes = recipes;
        this.registries = registries;
    }

    public RecipeManager getRecipeManager() { return recipes; }
    public RegistryAccess registryAccess() { return registries; }
}
