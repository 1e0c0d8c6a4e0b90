// Stand-in for Minecraft's InventoryScreen: the player's own screen with the 2x2 grid and its recipe book panel.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    private final RecipeBookComponent recipeBookComponent = new RecipeBookComponent();

    public InventoryScreen(Player player) { super(player.inventoryMenu); }

    public RecipeBookComponent getRecipeBookComponent() { return recipeBookComponent; }
}
