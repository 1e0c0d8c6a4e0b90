// Stand-in for Minecraft's CraftingInput: a width by height crafting grid, row by row.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public record CraftingInput(int width, int height, List<ItemStack> items) implements RecipeInput {
    public CraftingInput { items = List.copyOf(items); }

    public static CraftingInput of(int width, int height, List<ItemStack> items) { return new CraftingInput(width, height, items); }

    /** The grid cut to the box of its occupied slots, and where the box starts; an empty grid gives 0x0 at 0,0. */
    public static Positioned ofPositioned(int width, int height, List<ItemStack> items) {
        int left = width, top = height, right = -1, bottom = -1;
        for (int i = 0; i < width * height; i++) {
            if (items.get(i).isEmpty()) continue;
            left = Math.min(left, i % width);
            right = Math.max(right, i % width);
            top = Math.min(top, i / width);
            bottom = Math.max(bottom, i / width);
        }
        if (right < 0) return new Positioned(new CraftingInput(0, 0, List.of()), 0, 0);
        List<ItemStack> box = new ArrayList<>();
        for (int y = top; y <= bottom; y++) for (int x = left; x <= right; x++) box.add(items.get(x + y * width));
        return new Positioned(new CraftingInput(right - left + 1, bottom - top + 1, box), left, top);
    }

    public record Positioned(CraftingInput input, int left, int top) {}

    @Override public ItemStack getItem(int index) { return items.get(index); }
    public ItemStack getItem(int x, int y) { return items.get(x + y * width); }
    @Override public int size() { return items.size(); }
}
