// Stand-in for Minecraft's ShapedRecipe: a pattern that matches anywhere in the grid, or mirrored.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class ShapedRecipe implements CraftingRecipe {
    private final int width, height;
    private final NonNullList<Ingredient> ingredients; // row by row, width * height
    private final ItemStack result;

    public ShapedRecipe(int width, int height, NonNullList<Ingredient> ingredients, ItemStack result) {
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.result = result;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    /**
     * Slides the pattern over the whole grid, where Minecraft's shaped pattern matches only a grid
     * already cut to its occupied box and of exactly the pattern's size.
     */
    @Override public boolean matches(CraftingInput input, Level level) {
        for (int dx = 0; dx + width <= input.width(); dx++)
            for (int dy = 0; dy + height <= input.height(); dy++)
                if (fits(input, dx, dy, false) || fits(input, dx, dy, true)) return true;
        return false;
    }

    /** Every slot of the input against the pattern placed at dx, dy; slots outside the pattern must be empty. */
    private boolean fits(CraftingInput input, int dx, int dy, boolean mirrored) {
        for (int x = 0; x < input.width(); x++)
            for (int y = 0; y < input.height(); y++) {
                int px = x - dx, py = y - dy;
                Ingredient wanted = px < 0 || py < 0 || px >= width || py >= height ? Ingredient.EMPTY
                        : ingredients.get((mirrored ? width - 1 - px : px) + py * width);
                ItemStack stack = input.getItem(x, y);
                if (wanted.isEmpty() ? !stack.isEmpty() : !wanted.test(stack)) return false;
            }
        return true;
    }

    @Override public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) { return result.copy(); }
    @Override public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }
    @Override public NonNullList<Ingredient> getIngredients() { return ingredients; }
    @Override public RecipeSerializer<?> getSerializer() { return RecipeSerializer.SHAPED_RECIPE; }
}
