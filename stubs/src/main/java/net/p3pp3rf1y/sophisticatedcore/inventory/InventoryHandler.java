// Stand-in for Sophisticated Core's InventoryHandler: a storage's 27 slots, read from and written to its contents tag's Items entries.
package net.p3pp3rf1y.sophisticatedcore.inventory;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public class InventoryHandler {
    private final CompoundTag contents;

    public InventoryHandler(CompoundTag contents) { this.contents = contents; }

    public int getSlots() { return 27; }
    public boolean isSlotAccessible(int slot) { return slot >= 0 && slot < getSlots(); }
    public Partitioner getInventoryPartitioner() { return new Partitioner(); }

    private ListTag items() { return contents.getCompound("inventory").getList("Items", Tag.TAG_COMPOUND); }

    public ItemStack getSlotStack(int slot) {
        for (int i = 0; i < items().size(); i++) if (items().getCompound(i).getInt("Slot") == slot) return ItemStack.parseOptional(null, items().getCompound(i));
        return ItemStack.EMPTY;
    }

    /** Replaces the slot's entries (there are none when the tag has no inventory yet). */
    public void setSlotStack(int slot, ItemStack stack) {
        ListTag kept = new ListTag();
        for (int i = 0; i < items().size(); i++) if (items().getCompound(i).getInt("Slot") != slot) kept.add(items().getCompound(i));
        contents.getCompound("inventory").put("Items", kept);
        if (!stack.isEmpty()) add(contents, slot, BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), stack.getCount());
    }

    /** Adds an Items entry to a contents tag. */
    public static void add(CompoundTag contents, int slot, String id, int count) {
        CompoundTag inventory = contents.getCompound("inventory"), item = new CompoundTag();
        ListTag items = inventory.getList("Items", Tag.TAG_COMPOUND);
        item.putInt("Slot", slot);
        item.putString("id", id);
        item.putInt("count", count);
        items.add(item);
        inventory.put("Items", items);
        contents.put("inventory", inventory);
    }

    /** The stand-in's inventory is one default part. */
    public static final class Partitioner {
        public IInventoryPartHandler getPartBySlot(int slot) { return new IInventoryPartHandler.Default(); }
    }
}
