package dev.telverio.craftahead.client;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import standin.Host;
import standin.World;

/** The player's own moves in the stand-in game, for the tests. */
final class Play {
    private Play() {}

    /** A new game with these items given ("minecraft:stick 8") and a crafting table open. */
    static Host crafting(boolean serverHasMod, String... gifts) {
        Host host = Host.start(serverHasMod);
        for (String gift : gifts) give(host, gift);
        host.openCrafting();
        return host;
    }

    static void give(Host host, String gift) {
        String[] words = gift.split(" ");
        host.server.give(new ItemStack(World.item(words[0]), Integer.parseInt(words[1])));
        host.tick(1);
    }

    /** A storage item (a shulker box) holding one stack. */
    static ItemStack box(String item, int count) {
        ItemStack box = new ItemStack(World.item("minecraft:shulker_box"));
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(new ItemStack(World.item(item), count))));
        return box;
    }

    static AbstractContainerMenu menu(Host host) {
        return host.client.player.containerMenu;
    }

    /** Picks up the item's stack, right-clicks one into each slot and puts the rest back. */
    static void put(Host host, String item, int... slots) {
        int from = slot(host, item);
        host.clickSlot(from, 0, false);
        host.tick(1);
        for (int slot : slots) {
            host.clickSlot(slot, 1, false);
            host.tick(1);
        }
        if (!menu(host).getCarried().isEmpty()) {
            host.clickSlot(from, 0, false);
            host.tick(1);
        }
    }

    static int slot(Host host, String item) {
        AbstractContainerMenu menu = menu(host);
        for (int i = menu.slots.size() - 1; i > 0; i--)
            if (menu.getSlot(i).hasItem() && menu.getSlot(i).getItem().getItem() == World.item(item)) return i;
        throw new AssertionError("no " + item);
    }

    /** How many of the item the client's inventory slots hold. */
    static int count(Host host, String item) {
        AbstractContainerMenu menu = menu(host);
        int start = menu.slots.size() == 46 && menu.getSlot(45).y != 62 ? 10 : 9, total = 0;
        for (int i = start; i < start + 36; i++)
            if (menu.getSlot(i).getItem().getItem() == World.item(item)) total += menu.getSlot(i).getItem().getCount();
        return total;
    }
}
