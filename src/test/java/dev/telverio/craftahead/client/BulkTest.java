/*
 * Exercises bulk crafting, started by a Ctrl+Alt+Shift click on the crafting result. Each case
 * puts planks in the grid with the crafting table recipe unlocked, fires the chord, runs ticks,
 * then counts crafting tables in the inventory. The cases check that crafting repeats until the
 * planks run out, that holding Shift adds a hint line to the result tooltip, and that the run
 * stops when the recipe is locked, when the player clicks a slot, or in creative mode with
 * leftovers. They also check that InventorySafety.canQuickMove refuses when the output has no room
 * or when another recipe could use what is left.
 */
package dev.telverio.craftahead.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.Keys;
import standin.World;

class BulkTest {
    /**
     * The crafting table recipe id, used to lock and unlock it in the recipe book and to look the
     * recipe up for canQuickMove.
     */
    private static final List<ResourceLocation> TABLE = List.of(ResourceLocation.parse("minecraft:crafting_table"));

    /** Planks in the crafting table's 2x2, the recipe in the book, the mouse on the result. */
    private static Host tableGrid(int planks, int... slots) {
        Host host = Play.crafting(true, "minecraft:oak_planks " + planks);
        host.server.unlock(TABLE);
        Play.put(host, "minecraft:oak_planks", slots);
        host.mouseOnSlot(0);
        // One tick lets the client see the placed planks before a test presses or renders.
        host.tick(1);
        return host;
    }

    /** A Ctrl+Alt+Shift+click at the mouse; the keys are always released. */
    private static void chordClick(Host host) {
        // Keys.hold is a static call, so releasing the keys in finally keeps a failing press from
        // leaving the chord held for later tests.
        Keys.hold(true, Keys.CHORD);
        try {
            host.press(0);
        } finally {
            Keys.hold(false, Keys.CHORD);
        }
    }

    @Test
    void chordClickCraftsUntilTheIngredientsRunOut() {
        // Slots 1, 2, 4 and 5 form the top-left 2x2 of the 3x3 grid. Twenty planks at four per
        // table give 20 / 4 = 5 tables and leave no planks.
        Host host = tableGrid(20, 1, 2, 4, 5);
        chordClick(host);
        host.tick(200);
        assertEquals(5, Play.count(host, "minecraft:crafting_table"));
        assertEquals(0, Play.count(host, "minecraft:oak_planks"));

        // The same chord works in the player inventory's own 2x2 grid (slots 1 to 4): eight planks
        // give two tables.
        Host inventory = Host.start(true);
        Play.give(inventory, "minecraft:oak_planks 8");
        inventory.server.unlock(TABLE);
        inventory.openInventory();
        Play.put(inventory, "minecraft:oak_planks", 1, 2, 3, 4);
        inventory.mouseOnSlot(0);
        inventory.tick(1);
        chordClick(inventory);
        inventory.tick(200);
        assertEquals(2, Play.count(inventory, "minecraft:crafting_table"));
    }

    @Test
    void anyOneKeyAddsTheBulkHintToTheResultTooltip() {
        Host host = tableGrid(4, 1, 2, 4, 5);
        // Without a key held, the tooltip is only the item name.
        assertEquals(List.of("Crafting Table"), host.render().tooltip);
        Keys.hold(true, Keys.SHIFT);
        try {
            assertEquals(List.of("Crafting Table", "Ctrl+Alt+Shift+click: craft as many as possible"), host.render().tooltip);
        } finally {
            Keys.hold(false, Keys.SHIFT);
        }
    }

    @Test
    void bulkStopsWhenTheRecipeLeavesTheBookOnAManualClickOrInCreativeWithLeftovers() {
        Host locked = tableGrid(20, 1, 2, 4, 5);
        chordClick(locked);
        // The recipe is locked before any tick runs, so not even one table is crafted.
        locked.server.lock(TABLE);
        locked.tick(200);
        assertEquals(0, Play.count(locked, "minecraft:crafting_table"));

        Host clicked = tableGrid(20, 1, 2, 4, 5);
        chordClick(clicked);
        clicked.tick(1);
        // Slot 20 is an inventory slot. Clicking it one tick into the run stops it after the first
        // table.
        clicked.clickSlot(20, 0, false);
        clicked.tick(200);
        assertEquals(1, Play.count(clicked, "minecraft:crafting_table"));

        // Slot 5 appears twice, so it gets two planks. Creative mode stops after one table, and
        // the extra plank stays in slot 5.
        Host creative = tableGrid(20, 1, 2, 4, 5, 5);
        creative.creative(true);
        chordClick(creative);
        creative.tick(200);
        assertEquals(1, Play.count(creative, "minecraft:crafting_table"));
        assertEquals(1, Play.menu(creative).getSlot(5).getItem().getCount());
    }

    /**
     * Passes the open menu, the crafting table recipe looked up by its id, and the item in result
     * slot 0.
     */
    private static boolean canQuickMove(Host host) {
        var menu = Play.menu(host);
        var recipe = host.client.level.getRecipeManager().byKey(TABLE.get(0)).orElseThrow().value();
        return InventorySafety.canQuickMove(menu, (CraftingRecipe) recipe, menu.getSlot(0).getItem());
    }

    @Test
    void canQuickMoveRefusesWhenTheOutputWouldNotFitOrAnotherRecipeCouldUseTheLeftovers() {
        Host full = tableGrid(4, 1, 2, 4, 5);
        assertTrue(canQuickMove(full));
        // Thirty-six stacks of 16 eggs fill all 36 inventory slots (eggs stack to 16), so the
        // table has nowhere to go.
        for (int i = 0; i < 36; i++) Play.give(full, "minecraft:egg 16");
        assertFalse(canQuickMove(full));

        Host shared = tableGrid(4, 1, 2, 4, 5);
        NonNullList<Ingredient> plank = NonNullList.withSize(1, Ingredient.of(World.item("minecraft:oak_planks")));
        List<RecipeHolder<?>> recipes = new ArrayList<>(shared.client.level.getRecipeManager().getRecipes());
        // A second recipe making a table from one plank could use planks left in the grid, so
        // canQuickMove refuses.
        recipes.add(new RecipeHolder<>(ResourceLocation.parse("test:table_from_one_plank"),
                new ShapelessRecipe(plank, new ItemStack(World.item("minecraft:crafting_table")))));
        shared.client.level.getRecipeManager().replaceRecipes(recipes);
        assertFalse(canQuickMove(shared));
    }
}
