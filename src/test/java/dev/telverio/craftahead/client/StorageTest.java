/*
 * Tests a suggestion whose sticks sit only in a carried shulker box. With the mod on the server,
 * the tooltip names the box, and a click withdraws two sticks and fills the grid. Without it, the
 * tooltip says to take them out by hand, and a click changes neither the box, the grid nor the
 * cursor.
 */
package dev.telverio.craftahead.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Host;

class StorageTest {
    /** Three planks in the top row; the sticks only in a carried shulker box. */
    private static Host boxGrid(boolean serverHasMod) {
        Host host = Play.crafting(serverHasMod, "minecraft:oak_planks 3");
        host.server.give(Play.box("minecraft:stick", 8));
        Play.put(host, "minecraft:oak_planks", 1, 2, 3);
        host.mouseOnSlot(0);
        host.tick(12);
        return host;
    }

    /**
     * The box's container component as text, such as "[8 minecraft:stick]" before anything is
     * withdrawn.
     */
    private static String boxed(Host host) {
        return String.valueOf(Play.menu(host).getSlot(Play.slot(host, "minecraft:shulker_box")).getItem().get(DataComponents.CONTAINER));
    }

    @Test
    void clickOnAStoredSuggestionWithdrawsFromTheBoxAndFillsTheGrid() {
        Host host = boxGrid(true);
        GuiGraphics frame = host.render();
        assertEquals(0x77766025, frame.fills.get(1).color());
        assertTrue(frame.tooltip.contains("Some ingredients are in: Shulker Box"), frame.tooltip::toString);
        assertTrue(frame.tooltip.contains("Click to take them out"), frame.tooltip::toString);
        host.press(0);
        host.tick(40);
        assertEquals("1 minecraft:wooden_pickaxe", Play.menu(host).getSlot(0).getItem().toString());
        assertEquals("1 minecraft:stick", Play.menu(host).getSlot(8).getItem().toString());
        // Two of the eight sticks went into slots 5 and 8, leaving six in the box.
        assertEquals("[6 minecraft:stick]", boxed(host));
    }

    @Test
    void withoutTheModOnTheServerTheTooltipSaysSoAndAClickSendsNothing() {
        Host host = boxGrid(false);
        assertTrue(host.render().tooltip.contains("Take them out by hand: the server lacks CraftAhead"));
        host.press(0);
        host.tick(40);
        assertEquals("[8 minecraft:stick]", boxed(host));
        assertTrue(Play.menu(host).getSlot(5).getItem().isEmpty());
        // The cursor is empty, so the press did not pick the box up either.
        assertEquals(ItemStack.EMPTY.toString(), Play.menu(host).getCarried().toString());
    }
}
