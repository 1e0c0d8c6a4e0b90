// Stand-in for Minecraft's RecipeBookMenu: the part shared by the crafting table's menu and the player's own, a square grid with its result at slot 0.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public abstract class RecipeBookMenu extends AbstractContainerMenu {
    public final SimpleContainer craftSlots;
    final SimpleContainer resultSlots = new SimpleContainer(1);
    final Inventory inventory;
    /** Null on the client, where the result comes from the server. */
    final Level level;
    public final int gridWidth, inventoryStart;

    protected RecipeBookMenu(int containerId, Inventory inventory, Level level, int gridWidth, int inventoryStart) {
        super(containerId);
        this.inventory = inventory;
        this.level = level;
        this.gridWidth = gridWidth;
        this.inventoryStart = inventoryStart;
        craftSlots = new SimpleContainer(gridWidth * gridWidth);
    }

    protected void addInventorySlots() {
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, 9 + row * 9 + col, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 142));
    }

    public CraftingInput input() {
        return CraftingInput.of(gridWidth, gridWidth, craftSlots.getItems());
    }

    @Override
    public void slotsChanged() {
        if (level == null) return;
        CraftingInput input = input();
        resultSlots.setItem(0, level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level)
                .map(holder -> holder.value().assemble(input, level.registryAccess())).orElse(ItemStack.EMPTY));
    }

    @Override
    protected void quickMove(Player player, int index) {
        int end = inventoryStart + 36;
        ItemStack stack = getSlot(index).getItem();
        if (stack.isEmpty()) return;
        if (index == 0) {
            // Crafts again and again while the result stays the same and fits.
            ItemStack first = stack.copy();
            while (!stack.isEmpty() && ItemStack.matches(stack, first) && room(stack, inventoryStart, end) >= stack.getCount()) {
                // Fills upward from the main inventory; Minecraft moves a crafted result from the
                // hotbar's last slot backwards.
                moveItemStackTo(stack.copy(), inventoryStart, end);
                ((ResultSlot) getSlot(0)).onTake(player);
                slotsChanged();
                stack = getSlot(0).getItem();
            }
        } else if (index < inventoryStart || index >= end) {
            moveItemStackTo(stack, inventoryStart, end);
        } else if (index < inventoryStart + 27) {
            moveItemStackTo(stack, inventoryStart + 27, end);
        } else {
            moveItemStackTo(stack, inventoryStart, inventoryStart + 27);
        }
        if (stack.isEmpty()) getSlot(index).set(ItemStack.EMPTY);
    }

    @Override
    public void removed(Player player) {
        // Only the grid is emptied; Minecraft also returns the carried stack and drops what the
        // inventory cannot take.
        for (int i = 0; i < craftSlots.getContainerSize(); i++) {
            inventory.add(craftSlots.getItem(i));
            craftSlots.setItem(i, ItemStack.EMPTY);
        }
    }
}
