// Stand-in for Minecraft's RecipeSerializer: tells shaped and shapeless recipes apart.
package net.minecraft.world.item.crafting;

public final class RecipeSerializer<T extends Recipe<?>> {
    public static final RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = new RecipeSerializer<>();
    public static final RecipeSerializer<ShapelessRecipe> SHAPELESS_RECIPE = new RecipeSerializer<>();

    private RecipeSerializer() {}
}
