// Stand-in for Minecraft's RecipeManager: a level's recipes by id, searched in id order.
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final Map<ResourceLocation, RecipeHolder<?>> recipes = new TreeMap<>(Comparator.comparing(ResourceLocation::toString));

    public void replaceRecipes(Iterable<RecipeHolder<?>> holders) {
        recipes.clear();
        for (RecipeHolder<?> holder : holders) recipes.put(holder.id(), holder);
    }

    public Collection<RecipeHolder<?>> getRecipes() { return List.copyOf(recipes.values()); }

    /**
     * An all-empty input is still matched against each recipe here, where Minecraft returns no
     * recipe at once.
     */
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return this.<I, T>getAllRecipesFor(type).stream().filter(h -> h.value().matches(input, level)).findFirst();
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        return recipes.values().stream().filter(h -> h.value().getType() == type).map(h -> (RecipeHolder<T>) h).toList();
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) { return Optional.ofNullable(recipes.get(id)); }
}
