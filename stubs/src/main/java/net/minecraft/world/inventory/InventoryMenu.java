// Stand-in for Minecraft's InventoryMenu: result 0, 2x2 grid 1-4, armor 5-8, main inventory 9-35, hotbar 36-44, offhand 45.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.Level;

public class InventoryMenu extends RecipeBookMenu {
    public InventoryMenu(Inventory inventory, Level level) {
        super(0, inventory, level, 2, 9);
        addSlot(new ResultSlot(this, 154, 28));
        for (int row = 0; row < 2; row++)
            for (int col = 0; col < 2; col++) addSlot(new Slot(craftSlots, row * 2 + col, 98 + col * 18, 18 + row * 18));
        // Plain slots: unlike Minecraft's armor slots, these take any item and full stacks.
        for (int i = 0; i < 4; i++) addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        addInventorySlots();
        addSlot(new Slot(inventory, 40, 77, 62));
    }
}
