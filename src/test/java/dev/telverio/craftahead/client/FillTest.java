/*
 * Checks how a click on a suggested pickaxe fills the grid. With the recipe locked, the mod's own
 * plan sends one click per tick; with it unlocked, the recipe book fills the grid at once. A
 * double click fills the grid and crafts once into the inventory. A slot click during the fill, or
 * an item held when pressing, stops the fill. Every case starts from three planks in the top row
 * and eight sticks in the inventory.
 */
package dev.telverio.craftahead.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import standin.Host;

class FillTest {
    /** Three planks in the top row, sticks in the inventory, the mouse on the result. */
    private static Host pickaxeGrid(boolean unlocked) {
        // Planks in slots 1 to 3 make a pickaxe that lacks only its sticks in slots 5 and 8.
        Host host = Play.crafting(true, "minecraft:oak_planks 3", "minecraft:stick 8");
        if (unlocked) host.server.unlock(List.of(ResourceLocation.parse("minecraft:wooden_pickaxe")));
        Play.put(host, "minecraft:oak_planks", 1, 2, 3);
        host.mouseOnSlot(0);
        host.tick(1);
        return host;
    }

    private static boolean filled(Host host) {
        // True when the result slot shows the pickaxe and both stick slots hold something.
        return Play.menu(host).getSlot(0).getItem().toString().equals("1 minecraft:wooden_pickaxe")
                && Play.menu(host).getSlot(5).hasItem() && Play.menu(host).getSlot(8).hasItem();
    }

    @Test
    void clickFillsTheGridClickByClickOrThroughTheRecipeBook() {
        Host own = pickaxeGrid(false);
        own.press(0);
        own.tick(1);
        assertTrue(!filled(own), "the mod's own plan sends one click a tick");
        own.tick(20);
        assertTrue(filled(own));
        // Two of the eight sticks went into the grid, leaving six.
        assertEquals(6, Play.count(own, "minecraft:stick"));

        Host book = pickaxeGrid(true);
        book.press(0);
        book.tick(1);
        assertTrue(filled(book), "the recipe book fills the grid at once");
    }

    @Test
    void doubleClickCraftsOnceIntoTheInventory() {
        Host host = pickaxeGrid(false);
        host.press(0);
        // Two presses with no tick between them count as a double click.
        host.press(0);
        host.tick(30);
        assertEquals(1, Play.count(host, "minecraft:wooden_pickaxe"));
        assertEquals(0, Play.count(host, "minecraft:oak_planks"));
        assertEquals(6, Play.count(host, "minecraft:stick"));
        // Slots 0 to 9 are the result slot and the grid; the craft leaves all of them empty.
        for (int slot = 0; slot <= 9; slot++) assertTrue(Play.menu(host).getSlot(slot).getItem().isEmpty());
    }

    @Test
    void aSlotClickDuringTheFillOrAHeldItemStopsIt() {
        Host host = pickaxeGrid(false);
        host.press(0);
        host.tick(2);
        // A click on inventory slot 20, two ticks into the fill.
        host.clickSlot(20, 0, false);
        host.tick(20);
        assertTrue(!filled(host), "the player's own click stops the fill");

        Host holding = pickaxeGrid(false);
        // Picks up all eight sticks, so the cursor still carries them when the result is pressed.
        holding.clickSlot(Play.slot(holding, "minecraft:stick"), 0, false);
        holding.tick(1);
        holding.mouseOnSlot(0);
        holding.press(0);
        holding.tick(20);
        assertEquals("8 minecraft:stick", Play.menu(holding).getCarried().toString());
        assertTrue(Play.menu(holding).getSlot(5).getItem().isEmpty());
    }
}
