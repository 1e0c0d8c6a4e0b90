// Stand-in for Minecraft's ItemContainerContents: the stacks inside a shulker box, immutable.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) { this.items = items; }

    /** Trailing empty slots are not kept. */
    public static ItemContainerContents fromItems(List<ItemStack> items) {
        int size = items.size();
        while (size > 0 && items.get(size - 1).isEmpty()) size--;
        return new ItemContainerContents(items.subList(0, size).stream().map(ItemStack::copy).toList());
    }

    public Stream<ItemStack> stream() { return items.stream().map(ItemStack::copy); }

    public void copyInto(NonNullList<ItemStack> target) {
        // Target slots past the stored stacks keep their contents, where Minecraft's copyInto sets
        // them to empty.
        for (int i = 0; i < Math.min(items.size(), target.size()); i++) target.set(i, items.get(i).copy());
    }

    @Override public boolean equals(Object o) {
        if (!(o instanceof ItemContainerContents other) || other.items.size() != items.size()) return false;
        for (int i = 0; i < items.size(); i++) if (!ItemStack.matches(items.get(i), other.items.get(i))) return false;
        return true;
    }

    @Override public int hashCode() { return items.stream().mapToInt(ItemStack::getCount).sum(); }

    @Override public String toString() { return items.toString(); }
}
