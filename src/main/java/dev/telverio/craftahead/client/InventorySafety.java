/*
 * Client-side checks on copies of a crafting menu's slots, made before items are moved. The menu
 * is taken as a grid in slots 1 onward (4 slots for InventoryMenu, 9 otherwise) followed by 36
 * inventory slots. These checks cover whether the grid could be emptied back into the inventory
 * and which owned stacks a recipe would take. They also give the largest number of crafts, and
 * whether quick-moving a result is predictable and fits. Fit arithmetic goes to InventoryRoom and
 * ingredient matching to StackedContents, which only ever sees stacks without components or
 * damage.
 */
package dev.telverio.craftahead.client;

import dev.telverio.craftahead.logic.InventoryRoom;
import dev.telverio.craftahead.logic.PatternMatcher;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.StackedContents;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

final class InventorySafety {
    private InventorySafety() {
    }

    static CraftingInput input(AbstractContainerMenu menu) {
        // The player's own inventory screen has a 2 by 2 grid, so any other menu is treated as 3
        // by 3.
        int width = menu instanceof InventoryMenu ? 2 : 3;
        return input(width, grid(menu));
    }

    static CraftingInput input(int width, List<ItemStack> stacks) {
        // The stacks are copied so that the returned input never shares stack objects with the
        // caller's list.
        List<ItemStack> copies = stacks.stream().map(ItemStack::copy).toList();
        return CraftingInput.of(width, width, copies);
    }

    static boolean same(ItemStack a, ItemStack b) {
        // This ignores counts: two stacks match when their item and full component set are equal.
        return ItemStack.isSameItemSameComponents(a, b);
    }

    static boolean plain(ItemStack stack) {
        // A stack is plain only when it has no component changes and no damage; only plain stacks
        // are counted for recipe matching.
        return stack.getComponentsPatch().isEmpty() && !stack.isDamaged();
    }

    static List<ItemStack> inventory(AbstractContainerMenu menu) {
        // The grid ends at slot 4 or 9. InventoryMenu also skips slots 5 to 8, so the 36 slots
        // read here are 9 to 44 or 10 to 45.
        int start = menu instanceof InventoryMenu ? 9 : 10;
        List<ItemStack> items = new ArrayList<>();
        for (int i = start; i < start + 36; i++) {
            items.add(menu.getSlot(i).getItem().copy());
        }
        return items;
    }

    static List<ItemStack> grid(AbstractContainerMenu menu) {
        int size = menu instanceof InventoryMenu ? 4 : 9;
        List<ItemStack> items = new ArrayList<>();
        for (int i = 1; i <= size; i++) {
            items.add(menu.getSlot(i).getItem().copy());
        }
        return items;
    }

    private static InventoryRoom.Stack<ItemStack> entry(ItemStack item, long count) {
        // An empty stack becomes a null key. The count is passed separately, so a caller can scale
        // it, as canQuickMove does with the number of crafts.
        return new InventoryRoom.Stack<>(item.isEmpty() ? null : item, count, item.getMaxStackSize());
    }

    private static List<InventoryRoom.Stack<ItemStack>> entries(List<ItemStack> items) {
        return items.stream().map(s -> entry(s, s.getCount())).toList();
    }

    static boolean canReturnGrid(AbstractContainerMenu menu) {
        // This is true when every current grid stack could be merged or placed into the 36
        // inventory slots, with same() deciding which stacks can merge.
        return InventoryRoom.canFit(entries(inventory(menu)), entries(grid(menu)), InventorySafety::same);
    }

    static boolean canPlace(AbstractContainerMenu menu, CraftingRecipe recipe,
                            List<ItemStack> preferred, boolean strict) {
        // Placing needs the grid to be emptied first. One craft is planned, and the carried stack
        // is not used as a source.
        return canReturnGrid(menu) && choices(menu, recipe, preferred, strict, false, false) != null;
    }

    static boolean canPlaceAll(AbstractContainerMenu menu, CraftingRecipe recipe, List<ItemStack> preferred) {
        // This is the same as canPlace but strict, and it plans as many crafts as the pool allows.
        return canReturnGrid(menu) && choices(menu, recipe, preferred, true, false, true) != null;
    }

    static List<ItemStack> owned(AbstractContainerMenu menu) {
        List<ItemStack> items = inventory(menu);
        // The carried stack is appended as a copy, so this list never holds live slot stacks.
        if (!menu.getCarried().isEmpty()) {
            items.add(menu.getCarried().copy());
        }
        return items;
    }

    /**
     * The maximum comes from counting plain stacks in the inventory, the carried stack and the
     * grid together. The result is the largest number of crafts StackedContents finds for the
     * recipe.
     */
    static int maximum(AbstractContainerMenu menu, RecipeHolder<CraftingRecipe> holder) {
        StackedContents contents = new StackedContents();
        List<ItemStack> pool = owned(menu);
        pool.addAll(grid(menu));
        for (ItemStack stack : pool) {
            if (plain(stack)) {
                contents.accountSimpleStack(stack);
            }
        }
        return contents.getBiggestCraftableStack(holder, null);
    }

    /**
     * This returns one stack per recipe ingredient, each with its count set to the planned number
     * of crafts, or null when no plan keeps to the rules below. includeCarried adds the carried
     * stack to the pool, and all plans the maximum number of crafts instead of one. For the
     * preferred variants, strict requires exact counts and non-strict requires at least those
     * counts.
     */
    static List<ItemStack> choices(AbstractContainerMenu menu, CraftingRecipe recipe,
                                   List<ItemStack> preferred, boolean strict,
                                   boolean includeCarried, boolean all) {
        StackedContents contents = new StackedContents();
        List<ItemStack> pool = includeCarried ? owned(menu) : inventory(menu);
        pool.addAll(grid(menu));
        // Give up when a stack with custom components is in the grid or could
        // serve as one of the recipe's ingredients.
        for (ItemStack stack : grid(menu)) {
            if (!stack.isEmpty() && !plain(stack)) {
                return null;
            }
        }
        for (ItemStack stack : pool) {
            if (!stack.isEmpty() && !plain(stack)
                    && recipe.getIngredients().stream().anyMatch(ingredient -> ingredient.test(stack))) {
                return null;
            }
            // Only plain stacks are counted, so a stack with components can never be chosen.
            if (plain(stack)) {
                contents.accountSimpleStack(stack);
            }
        }
        IntArrayList indices = new IntArrayList();
        // For all, the recipe's holder is found by identity among the loaded crafting recipes.
        // orElseThrow throws if it is not among them.
        int count = all ? contents.getBiggestCraftableStack(Minecraft.getInstance().level
                .getRecipeManager().getAllRecipesFor(RecipeType.CRAFTING).stream()
                .filter(h -> h.value() == recipe).findFirst().orElseThrow(), null) : 1;
        // A successful canCraft fills indices with one stacking index per ingredient, in
        // ingredient order.
        if (count <= 0 || !contents.canCraft(recipe, indices, count)) {
            return null;
        }

        if (all) {
            // The count is lowered to the smallest stack limit of the chosen items. For example,
            // 20 possible crafts with one ingredient that stacks to 16 gives 16, and the plan is
            // then checked again at that count.
            for (int choice : indices) {
                ItemStack stack = StackedContents.fromStackingIndex(choice);
                if (!stack.isEmpty()) {
                    count = Math.min(count, stack.getMaxStackSize());
                }
            }
            if (!contents.canCraft(recipe, indices, count)) {
                return null;
            }
        }

        List<ItemStack> selected = new ArrayList<>();
        for (int choice : indices) {
            selected.add(StackedContents.fromStackingIndex(choice));
        }

        // Respect the exact variant originally placed in the crafting grid
        // whenever several variants of one ingredient are plausible.
        List<Ingredient> ingredients = recipe.getIngredients();
        // Ingredient i is compared with chosen stack i below, so the two lists must line up
        // exactly.
        if (selected.size() != ingredients.size()) {
            return null;
        }
        for (int i = 0; i < ingredients.size(); i++) {
            Ingredient ingredient = ingredients.get(i);
            if (ingredient.isEmpty()) {
                continue;
            }
            // For example, if the preferred grid held birch planks and this ingredient accepts any
            // planks, the chosen stack must also be birch planks.
            boolean explicitVariant = preferred.stream().anyMatch(s -> !s.isEmpty() && ingredient.test(s));
            ItemStack chosen = selected.get(i);
            if (explicitVariant && preferred.stream().noneMatch(
                    s -> !s.isEmpty() && ingredient.test(s) && same(s, chosen))) {
                return null;
            }
        }

        for (ItemStack stack : preferred) {
            if (stack.isEmpty()) {
                continue;
            }
            // Slots are counted per variant. If two preferred slots hold oak planks and three
            // chosen ones do, strict mode rejects the plan and non-strict mode accepts it.
            long required = preferred.stream().filter(other -> !other.isEmpty() && same(other, stack)).count();
            long available = selected.stream().filter(other -> !other.isEmpty() && same(other, stack)).count();
            if (strict ? available != required : available < required) {
                return null;
            }
        }

        for (ItemStack stack : selected) {
            if (!stack.isEmpty()) {
                // setCount changes the stacks built from the stacking indices, not any slot in the
                // menu.
                stack.setCount(count);
            }
        }
        // Each chosen stack carries the planned number of crafts as its count.
        return List.copyOf(selected);
    }

    /**
     * This compares how many non-empty slots hold each variant, and how many are non-empty in
     * total. Positions and stack counts are ignored.
     */
    static boolean variantsMatch(List<ItemStack> grid, List<ItemStack> original) {
        for (ItemStack stack : original) {
            if (!stack.isEmpty() && grid.stream()
                    .filter(other -> !other.isEmpty() && same(other, stack)).count()
                    != original.stream().filter(other -> !other.isEmpty() && same(other, stack)).count()) {
                return false;
            }
        }
        return grid.stream().filter(s -> !s.isEmpty()).count()
                == original.stream().filter(s -> !s.isEmpty()).count();
    }

    static boolean canQuickMove(AbstractContainerMenu menu, CraftingRecipe recipe, ItemStack result) {
        // The result count must be between 1 and the smaller of 64 and its own stack limit.
        if (result.isEmpty() || result.getCount() > Math.min(64, result.getMaxStackSize())) {
            return false;
        }

        List<ItemStack> grid = grid(menu);
        int width = menu instanceof InventoryMenu ? 2 : 3;
        // Remaining items are computed on the input trimmed to the recipe's bounds. The left and
        // top offsets let PatternMatcher.place map them back to full grid positions, which the
        // size check then confirms.
        CraftingInput.Positioned positioned = CraftingInput.ofPositioned(width, width, grid);
        List<ItemStack> resolved = recipe.getRemainingItems(positioned.input());
        List<ItemStack> remains = PatternMatcher.place(width, width, positioned.input().width(),
                positioned.input().height(), positioned.left(), positioned.top(), false, resolved, ItemStack.EMPTY);
        if (remains.size() != grid.size()) {
            return false;
        }

        // Refuse when the leftovers of a single craft would still match the recipe.
        if (grid.stream().filter(stack -> !stack.isEmpty()).allMatch(stack -> stack.getCount() == 1)
                && recipe.matches(input(width, remains), Minecraft.getInstance().level)) {
            return false;
        }

        // Refuse when another recipe with the same result could use the grid
        // or its leftovers.
        List<ItemStack> possibleGridItems = new ArrayList<>(grid);
        possibleGridItems.addAll(remains);
        for (RecipeHolder<CraftingRecipe> entry : Minecraft.getInstance().level.getRecipeManager()
                .getAllRecipesFor(RecipeType.CRAFTING)) {
            CraftingRecipe other = entry.value();
            if (other == recipe || other.getResultItem(Minecraft.getInstance().level.registryAccess()).getItem()
                    != result.getItem()) {
                continue;
            }
            // A recipe with no ingredients, or one whose every non-empty ingredient is matched by
            // some grid or leftover stack, counts as usable.
            if (other.getIngredients().isEmpty() || other.getIngredients().stream().filter(ingredient -> !ingredient.isEmpty())
                    .allMatch(ingredient -> possibleGridItems.stream().anyMatch(
                    stack -> !stack.isEmpty() && ingredient.test(stack)))) {
                return false;
            }
        }

        // The number of crafts is the smallest count among inputs that get used up. For example, 5
        // sticks and 3 planks give 3 crafts. If every input stays in the grid, the value is still
        // MAX_VALUE and the move is refused.
        int crafts = Integer.MAX_VALUE;
        for (int i = 0; i < grid.size(); i++) {
            ItemStack stack = grid.get(i);
            ItemStack remainder = remains.get(i);
            if (stack.isEmpty()) {
                continue;
            }
            if (!remainder.isEmpty() && same(stack, remainder)) {
                // An input that stays in the grid must be a single item.
                if (remainder.getCount() != 1) {
                    return false;
                }
                continue;
            }
            crafts = Math.min(crafts, stack.getCount());
        }
        if (crafts == Integer.MAX_VALUE || crafts <= 0) {
            return false;
        }

        List<InventoryRoom.Stack<ItemStack>> inventory = entries(inventory(menu));
        List<InventoryRoom.Stack<ItemStack>> incoming = new ArrayList<>();
        for (int i = 0; i < remains.size(); i++) {
            ItemStack remainder = remains.get(i);
            // Leftovers that differ from their input pile up once per craft. For example, a
            // leftover of 1 after 3 crafts adds 3.
            if (!remainder.isEmpty() && !same(remainder, grid.get(i))) {
                incoming.add(entry(remainder, (long) remainder.getCount() * crafts));
            }
        }
        if (incoming.isEmpty()) {
            // With no leftovers, the move is accepted when the inventory's room for the result is
            // at least one result and a whole multiple of it. For example, room for 64 with a
            // result of 4 passes, while room for 6 with a result of 4 falls through to the full
            // fit check.
            long capacity = InventoryRoom.capacity(inventory, result, result.getMaxStackSize(),
                    InventorySafety::same);
            if (capacity >= result.getCount() && capacity % result.getCount() == 0L) {
                return true;
            }
        }
        // Otherwise the full output of all crafts must fit together with the leftovers.
        incoming.add(entry(result, (long) result.getCount() * crafts));
        return InventoryRoom.canFit(inventory, incoming, InventorySafety::same);
    }

    static long outputCount(List<ItemStack> stacks, ItemStack output) {
        // This is the total count across stacks with the same item and components as output; empty
        // stacks add nothing.
        return stacks.stream().filter(s -> !s.isEmpty() && same(s, output))
                .mapToLong(ItemStack::getCount).sum();
    }
}
