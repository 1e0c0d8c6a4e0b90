// Stand-in for Minecraft's ShapelessRecipe: each ingredient takes one non-empty input, any order.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class ShapelessRecipe implements CraftingRecipe {
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;

    /**
     * Takes only the ingredients and the result, unlike Minecraft's constructor, which also takes
     * a recipe group and a crafting book category.
     */
    public ShapelessRecipe(NonNullList<Ingredient> ingredients, ItemStack result) {
        this.ingredients = ingredients;
        this.result = result;
    }

    @Override public boolean matches(CraftingInput input, Level level) {
        List<ItemStack> items = input.items().stream().filter(s -> !s.isEmpty()).toList();
        return items.size() == ingredients.size() && assign(items, 0, new boolean[items.size()]);
    }

    /** Whether ingredients from k on can each take a different unused input. */
    private boolean assign(List<ItemStack> items, int k, boolean[] used) {
        if (k == ingredients.size()) return true;
        for (int i = 0; i < items.size(); i++) {
            if (used[i] || !ingredients.get(k).test(items.get(i))) continue;
            used[i] = true;
            if (assign(items, k + 1, used)) return true;
            used[i] = false;
        }
        return false;
    }

    @Override public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) { return result.copy(); }
    @Override public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }
    @Override public NonNullList<Ingredient> getIngredients() { return ingredients; }
    @Override public RecipeSerializer<?> getSerializer() { return RecipeSerializer.SHAPELESS_RECIPE; }
}
