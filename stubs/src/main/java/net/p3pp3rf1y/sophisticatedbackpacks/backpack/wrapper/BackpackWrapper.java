// Stand-in for Sophisticated Backpacks' BackpackWrapper: a backpack stack's inventory, kept in the server's BackpackStorage under its storage_uuid.
package net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackStorage;
import net.p3pp3rf1y.sophisticatedcore.inventory.InventoryHandler;

public record BackpackWrapper(ItemStack stack) {
    public static BackpackWrapper fromStack(ItemStack stack) { return new BackpackWrapper(stack); }

    public InventoryHandler getInventoryHandler() {
        return new InventoryHandler(BackpackStorage.SERVER.contents.computeIfAbsent(stack.get(BackpackItem.STORAGE_UUID), id -> new CompoundTag()));
    }
}
