// Stand-in for Traveler's Backpack's BackpackWrapper: a backpack stack's storage, read from and written to its backpack_container component.
package com.tiviacz.travelersbackpack.inventory;

import java.util.ArrayList;
import java.util.List;

import com.tiviacz.travelersbackpack.components.BackpackContainerContents;
import net.minecraft.world.item.ItemStack;

import static com.tiviacz.travelersbackpack.items.TravelersBackpackItem.BACKPACK_CONTAINER;

public record BackpackWrapper(ItemStack stack) {
    public static BackpackWrapper fromStack(ItemStack stack) { return new BackpackWrapper(stack); }

    public Storage getStorage() { return new Storage(stack); }

    public record Storage(ItemStack stack) {
        public int getSlots() { return stack.get(BACKPACK_CONTAINER).getItems().size(); }
        public ItemStack getStackInSlot(int slot) { return stack.get(BACKPACK_CONTAINER).getItems().get(slot); }
        public void setStackInSlot(int slot, ItemStack value) {
            List<ItemStack> items = new ArrayList<>(stack.get(BACKPACK_CONTAINER).getItems());
            items.set(slot, value);
            stack.set(BACKPACK_CONTAINER, new BackpackContainerContents(items));
        }
    }
}
