// Stand-in for Minecraft's StackedContents: counts plain stacks by item and finds items that can fill a recipe.
package net.minecraft.world.entity.player;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public class StackedContents {
    private final Map<Integer, Integer> counts = new HashMap<>(); // stacking index -> items

    /** Counts a stack with no component changes and no damage. */
    public void accountSimpleStack(ItemStack stack) {
        if (!stack.isEmpty() && stack.getComponentsPatch().isEmpty() && !stack.isDamaged())
            counts.merge(getStackingIndex(stack), stack.getCount(), Integer::sum);
    }

    /**
     * Whether each non-empty ingredient can get one item, tried in getItems() order, with enough of every item
     * for times crafts. If so, out (when given) gets the stacking index per ingredient, 0 for an empty one.
     */
    public boolean canCraft(Recipe<?> recipe, IntList out, int times) {
        if (out != null) out.clear();
        int[] picks = new int[recipe.getIngredients().size()];
        if (!pick(recipe.getIngredients(), 0, picks, new HashMap<>(counts), times)) return false;
        if (out != null) out.addElements(0, picks);
        return true;
    }

    private static boolean pick(List<Ingredient> ingredients, int k, int[] picks, Map<Integer, Integer> left, int times) {
        if (k == ingredients.size()) return true;
        if (ingredients.get(k).isEmpty()) return pick(ingredients, k + 1, picks, left, times);
        for (ItemStack option : ingredients.get(k).getItems()) {
            int index = getStackingIndex(option), have = left.getOrDefault(index, 0);
            if (have < times) continue;
            left.put(index, have - times);
            picks[k] = index;
            if (pick(ingredients, k + 1, picks, left, times)) return true;
            left.put(index, have);
        }
        return false;
    }

    /** The most crafts canCraft allows (0 if none), filling out for them. */
    public int getBiggestCraftableStack(RecipeHolder<?> holder, IntList out) {
        int most = 0, items = counts.values().stream().mapToInt(n -> n).sum(); // each craft takes an item
        while (most < items && canCraft(holder.value(), null, most + 1)) most++;
        if (out != null) out.clear();
        if (most > 0) canCraft(holder.value(), out, most);
        return most;
    }

    public static int getStackingIndex(ItemStack stack) { return BuiltInRegistries.ITEM.getId(stack.getItem()); }

    public static ItemStack fromStackingIndex(int index) {
        Item item = BuiltInRegistries.ITEM.byId(index);
        return item == null ? ItemStack.EMPTY : new ItemStack(item);
    }
}
