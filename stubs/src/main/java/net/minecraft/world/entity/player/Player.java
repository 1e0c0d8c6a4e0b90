// Stand-in for Minecraft's Player: inventory, its own 2x2 crafting menu, the open menu, recipe book and game mode.
package net.minecraft.world.entity.player;

import net.minecraft.stats.RecipeBook;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;

public abstract class Player {
    private final Inventory inventory = new Inventory();
    private final RecipeBook recipeBook = new RecipeBook();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private boolean creative, spectator;

    /** The level is null on the client, whose menus only show what the server sends. */
    protected Player(Level level) {
        inventoryMenu = new InventoryMenu(inventory, level);
        containerMenu = inventoryMenu;
    }

    public Inventory getInventory() { return inventory; }
    public RecipeBook getRecipeBook() { return recipeBook; }
    public boolean isAlive() { return true; }
    public boolean isSpectator() { return spectator; }
    public boolean isCreative() { return creative; }
    public void setCreative(boolean creative) { this.creative = creative; }
}
