/*
 * Checks the ghost items drawn for a suggested recipe over a partly filled grid: the result and
 * the missing ingredients, their alpha, the slot fill colour, the tooltip lines, and scrolling to
 * another suggestion. It also checks that no ghost is drawn for an empty grid, for a grid that
 * already makes a result, or when the open recipe book covers the grid.
 */
package dev.telverio.craftahead.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import org.junit.jupiter.api.Test;
import standin.Host;

class SuggestionsTest {
    /**
     * Registry path of the index-th fake item drawn in the frame, such as "stick".
     */
    private static String ghost(GuiGraphics frame, int index) {
        return BuiltInRegistries.ITEM.getKey(frame.fakeItems.get(index).item().getItem()).getPath();
    }

    @Test
    void partlyFilledGridDrawsGhostsAndTooltipAndScrollCycles() {
        Host host = Play.crafting(true, "minecraft:oak_planks 3", "minecraft:stick 8");
        Play.put(host, "minecraft:oak_planks", 1, 2, 3);
        host.mouseOnSlot(0);
        host.tick(1);
        GuiGraphics frame = host.render();
        // The result ghost comes first, then one stick for each of the two missing slots.
        assertEquals(List.of("wooden_pickaxe", "stick", "stick"), List.of(ghost(frame, 0), ghost(frame, 1), ghost(frame, 2)));
        assertEquals(0.45f, frame.fakeItems.get(1).alpha(), 1e-6);
        assertEquals(0x66909090, frame.fills.get(1).color());
        assertEquals(List.of("Wooden Pickaxe", "Suggested recipe", "Scroll to see other suggestions",
                "Click to fill the grid", "Double-click to fill and craft"), frame.tooltip);
        // Scrolling moves to another suggestion, so the first ghost is no longer the pickaxe.
        host.scroll(-1);
        assertNotEquals("wooden_pickaxe", ghost(host.render(), 0));
    }

    @Test
    void noGhostForAnEmptyOrCompleteGridOrUnderANarrowRecipeBook() {
        Host host = Play.crafting(true, "minecraft:oak_planks 4", "minecraft:stick 8");
        host.mouseOnSlot(0);
        host.tick(1);
        assertTrue(host.render().fakeItems.isEmpty(), "empty grid");
        // Planks in slots 1, 2 and 4 are three of the four a 2x2 table needs, which leaves a table
        // to suggest.
        Play.put(host, "minecraft:oak_planks", 1, 2, 4);
        host.tick(1);
        CraftingScreen screen = (CraftingScreen) host.client.screen;
        screen.getRecipeBookComponent().setVisible(true);
        // At width 378 the open recipe book lies over the grid and no ghost is drawn; at 379 the
        // table ghost returns.
        screen.init(host.client, 378, 240);
        host.mouseOnSlot(0);
        host.tick(1);
        assertTrue(host.render().fakeItems.isEmpty(), "recipe book over the grid");
        screen.init(host.client, 379, 240);
        host.mouseOnSlot(0);
        host.tick(1);
        assertEquals("crafting_table", ghost(host.render(), 0));
        // The fourth plank completes the 2x2, so the grid itself makes a table and nothing is
        // suggested.
        Play.put(host, "minecraft:oak_planks", 5);
        host.tick(1);
        assertTrue(host.render().fakeItems.isEmpty(), "the grid already makes a result");
    }
}
