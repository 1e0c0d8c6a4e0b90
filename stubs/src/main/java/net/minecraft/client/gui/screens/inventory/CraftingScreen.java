// Stand-in for Minecraft's CraftingScreen: the crafting table's screen, with its recipe book panel.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.world.inventory.CraftingMenu;

public class CraftingScreen extends AbstractContainerScreen<CraftingMenu> {
    private final RecipeBookComponent recipeBookComponent = new RecipeBookComponent();

    public CraftingScreen(CraftingMenu menu) { super(menu); }

    public RecipeBookComponent getRecipeBookComponent() { return recipeBookComponent; }
}
