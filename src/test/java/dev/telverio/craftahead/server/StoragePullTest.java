/*
 * Drives StoragePull.withdraw on a crafting menu from the standin host, with oak planks along the
 * grid's top row, a shulker box of eight sticks given to the player and a wooden pickaxe as the
 * goal; four wrong requests are refused and only two of them logged, then a correct one succeeds.
 */
package dev.telverio.craftahead.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.World;

class StoragePullTest {
    private static ItemStack stack(String item) {
        return new ItemStack(World.item(item));
    }

    @Test
    void refusesAStaleStateAChangedGridOrAnUnsupportedRecipeAndLogsOncePerHundredTicks() {
        Host host = Host.start(true);
        ItemStack box = stack("minecraft:shulker_box");
        NonNullList<ItemStack> sticks = NonNullList.withSize(1, new ItemStack(World.item("minecraft:stick"), 8));
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(sticks));
        host.server.give(box);
        host.openCrafting();
        ServerPlayer player = host.server.player;
        List<ItemStack> grid = new ArrayList<>(Collections.nCopies(9, ItemStack.EMPTY));
        for (int i = 0; i < 3; i++) {
            grid.set(i, stack("minecraft:oak_planks"));
            // Menu slot i + 1 holds what grid index i names, so the grid list matches the menu.
            player.containerMenu.getSlot(i + 1).set(stack("minecraft:oak_planks"));
        }
        host.tick(1);
        List<ItemStack> target = new ArrayList<>(grid);
        // Sticks at indexes 4 and 7 fill the centre column under the planks, the wooden pickaxe
        // shape.
        target.set(4, stack("minecraft:stick"));
        target.set(7, stack("minecraft:stick"));
        int id = player.containerMenu.containerId, state = player.containerMenu.getStateId();
        ResourceLocation pickaxe = ResourceLocation.parse("minecraft:wooden_pickaxe");
        List<ItemStack> changed = new ArrayList<>(grid);
        changed.set(2, ItemStack.EMPTY);

        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard error is captured so the log can be read; the finally block restores it even if
        // a call throws.
        System.setErr(new PrintStream(log, true));
        try {
            // Each call is wrong in one way: a state id one ahead, grid index 2 emptied, then two
            // other recipe ids.
            assertFalse(StoragePull.withdraw(player, id, state + 1, pickaxe, grid, target));
            host.tick(10);
            assertFalse(StoragePull.withdraw(player, id, state, pickaxe, changed, target));
            host.tick(10);
            assertFalse(StoragePull.withdraw(player, id, state, ResourceLocation.parse("minecraft:oak_planks"), grid, target));
            host.tick(100);
            assertFalse(StoragePull.withdraw(player, id, state, ResourceLocation.parse("minecraft:oak_planks_from_log"), grid, target));
        } finally {
            System.setErr(err);
        }
        // Only the first and fourth refusals are logged: the second and third come 10 and 20 ticks
        // after the first and the fourth 120 ticks after, so at most one line is written per
        // hundred ticks.
        assertEquals(List.of("container state, revision or cursor changed", "unsupported recipe"), log.toString().lines()
                .filter(line -> line.contains("refused: ")).map(line -> line.substring(line.indexOf("refused: ") + 9)).toList());
        host.tick(10);
        assertEquals(true, StoragePull.withdraw(player, id, player.containerMenu.getStateId(), pickaxe, grid, target));
    }
}
