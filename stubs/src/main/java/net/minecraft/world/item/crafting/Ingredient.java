// Stand-in for Minecraft's Ingredient: the registered items that fit a recipe slot.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(item -> false);
    private final List<Item> items = new ArrayList<>(); // in registry order

    private Ingredient(Predicate<Item> fits) {
        for (Item item : BuiltInRegistries.ITEM) if (fits.test(item)) items.add(item);
    }

    public static Ingredient of(Item... items) { return new Ingredient(List.of(items)::contains); }
    public static Ingredient of(TagKey<Item> tag) { return new Ingredient(item -> new ItemStack(item).is(tag)); }
    /** One stack of each fitting item. */
    public ItemStack[] getItems() { return items.stream().map(ItemStack::new).toArray(ItemStack[]::new); }
    /**
     * An empty ingredient rejects every stack here; Minecraft's accepts only an empty stack.
     */
    @Override public boolean test(ItemStack stack) { return !stack.isEmpty() && items.contains(stack.getItem()); }
    public boolean isEmpty() { return items.isEmpty(); }
}
