// Stand-in for Minecraft's Recipe: matches an input and makes a result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    boolean matches(T input, Level level);
    ItemStack assemble(T input, HolderLookup.Provider registries);

    /** The recipe's own stack: not to be changed. */
    ItemStack getResultItem(HolderLookup.Provider registries);
    NonNullList<Ingredient> getIngredients();
    default boolean isSpecial() { return false; }
    RecipeSerializer<?> getSerializer();
    RecipeType<?> getType();

    /** For each input slot, its item's crafting remainder, else EMPTY. */
    default NonNullList<ItemStack> getRemainingItems(T input) {
        NonNullList<ItemStack> remains = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < remains.size(); i++) {
            Item item = input.getItem(i).getItem();
            if (item != null && item.getCraftingRemainingItem() != null) remains.set(i, new ItemStack(item.getCraftingRemainingItem()));
        }
        return remains;
    }
}
