// Stand-in for Minecraft's CraftingMenu: result 0, 3x3 grid 1-9, main inventory 10-36, hotbar 37-45.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.Level;

public class CraftingMenu extends RecipeBookMenu {
    /**
     * Takes a level, not a block position, so nothing checks that the table stays near.
     */
    public CraftingMenu(int containerId, Inventory inventory, Level level) {
        super(containerId, inventory, level, 3, 10);
        addSlot(new ResultSlot(this, 124, 35));
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 3; col++) addSlot(new Slot(craftSlots, row * 3 + col, 30 + col * 18, 17 + row * 18));
        addInventorySlots();
    }
}
