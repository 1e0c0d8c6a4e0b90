// Stand-in for Minecraft's ResultSlot: taking the result uses one item from each grid slot and leaves craft remainders.
package net.minecraft.world.inventory;

import java.util.Optional;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

public class ResultSlot extends Slot {
    private final RecipeBookMenu menu;

    public ResultSlot(RecipeBookMenu menu, int x, int y) {
        super(menu.resultSlots, 0, x, y);
        this.menu = menu;
    }

    public void onTake(Player player) {
        // Awards no stats, advancements or crafted-item hooks, which Minecraft's result slot
        // triggers when the result is taken.
        int width = menu.gridWidth;
        CraftingInput.Positioned positioned = CraftingInput.ofPositioned(width, width, menu.craftSlots.getItems());
        CraftingInput input = positioned.input();
        Optional<RecipeHolder<CraftingRecipe>> recipe = menu.level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, menu.level);
        NonNullList<ItemStack> remains = recipe.map(holder -> holder.value().getRemainingItems(input)).orElse(null);
        for (int y = 0; y < input.height(); y++) {
            for (int x = 0; x < input.width(); x++) {
                int slot = (y + positioned.top()) * width + x + positioned.left();
                ItemStack here = menu.craftSlots.getItem(slot);
                if (!here.isEmpty()) here.shrink(1);
                if (here.isEmpty()) menu.craftSlots.setItem(slot, here = ItemStack.EMPTY);
                ItemStack remainder = remains == null ? ItemStack.EMPTY : remains.get(y * input.width() + x).copy();
                // A remainder that the grid cannot hold goes to inventory.add; Minecraft drops it
                // at the player when the inventory is full.
                if (remainder.isEmpty()) continue;
                if (here.isEmpty()) menu.craftSlots.setItem(slot, remainder);
                else if (ItemStack.isSameItemSameComponents(here, remainder)) here.grow(remainder.getCount());
                else menu.inventory.add(remainder);
            }
        }
        menu.slotsChanged();
    }
}
