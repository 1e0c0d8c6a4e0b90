package dev.telverio.craftahead.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackStorage;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper;
import net.p3pp3rf1y.sophisticatedcore.inventory.InventoryHandler;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.World;

class BackpackTest {
    /** A Sophisticated backpack whose saved contents get these Items entries of sticks: slot, count, slot, count... */
    private static ItemStack backpack(UUID id, int... sticks) {
        ItemStack pack = new ItemStack(World.item("sophisticatedbackpacks:backpack"));
        pack.set(BackpackItem.STORAGE_UUID, id);
        CompoundTag contents = BackpackStorage.SERVER.contents.computeIfAbsent(id, key -> new CompoundTag());
        for (int i = 0; i < sticks.length; i += 2) InventoryHandler.add(contents, sticks[i], "minecraft:stick", sticks[i + 1]);
        return pack;
    }

    /** Three planks in the top row, then these backpacks carried (in this order from the first slot), the mouse on the result; the client asks for one backpack's contents every 20 ticks. */
    private static Host grid(ItemStack... packs) {
        Host host = Play.crafting(true, "minecraft:oak_planks 3");
        Play.put(host, "minecraft:oak_planks", 1, 2, 3);
        for (ItemStack pack : packs) host.server.give(pack);
        host.mouseOnSlot(0);
        host.tick(80);
        return host;
    }

    @Test
    void clickOnASuggestionFromACarriedBackpackWithdrawsTheSticksAndFillsTheGrid() {
        ItemStack pack = backpack(UUID.randomUUID(), 26, 100); // more than a stack: the client's copy keeps the count
        Host host = grid(pack);
        List<String> tooltip = host.render().tooltip;
        assertTrue(tooltip.contains("Some ingredients are in: Backpack") && !tooltip.contains("Some ingredients are missing"), tooltip::toString);
        host.press(0);
        host.tick(40);
        assertEquals("1 minecraft:wooden_pickaxe", Play.menu(host).getSlot(0).getItem().toString());
        assertEquals("1 minecraft:stick", Play.menu(host).getSlot(5).getItem().toString());
        assertEquals("1 minecraft:stick", Play.menu(host).getSlot(8).getItem().toString());
        assertEquals("98 minecraft:stick", BackpackWrapper.fromStack(pack).getInventoryHandler().getSlotStack(26).toString());
    }

    @Test
    void linkedBackpacksSharedStorageAndBadSlotsAddNoSticks() {
        UUID shared = UUID.randomUUID();
        ItemStack linked = backpack(UUID.randomUUID(), 0, 8), other = backpack(UUID.randomUUID(), 0, 1);
        linked.set(BackpackItem.LINKED_STORAGE_ENDPOINT, UUID.randomUUID());
        // Only the shared storage's one stick counts (the linked backpack is skipped, the repeated slot 100 and slot 4096 refused): too few, so nothing is suggested.
        Host host = grid(linked, backpack(shared, 0, 1), backpack(shared),
                backpack(UUID.randomUUID(), 100, 1, 100, 1), backpack(UUID.randomUUID(), 4096, 2));
        assertEquals(List.of(), host.render().tooltip);
        // Another backpack's stick completes it; the server, too, takes the shared stick once and none from the linked one, so this one goes.
        host.server.give(other);
        host.tick(40);
        host.press(0);
        host.tick(40);
        assertEquals("1 minecraft:wooden_pickaxe", Play.menu(host).getSlot(0).getItem().toString());
        assertEquals(ItemStack.EMPTY.toString(), BackpackWrapper.fromStack(other).getInventoryHandler().getSlotStack(0).toString());
    }
}
