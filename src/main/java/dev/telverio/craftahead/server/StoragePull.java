/*
 * Checks and performs one server-side withdrawal, moving crafting ingredients from owned storage
 * into inventory slots 0–35. It validates the player, a per-player rate limit, the open crafting
 * menu, the grid the client saw, and the target recipe layout. `StorageWithdrawal.create` then
 * plans the move from `StorageAccess` sources, and `StorageWithdrawal.commit` carries it out. This
 * class converts between `ItemStack` and `InventoryRoom.Stack` and wires the readers and writers
 * for both steps. It returns true only when the commit succeeds, and each other refusal except the
 * rate limit goes through `refused`.
 */
package dev.telverio.craftahead.server;

import com.mojang.logging.LogUtils;

import dev.telverio.craftahead.logic.InventoryRoom;
import dev.telverio.craftahead.logic.PatternMatcher;
import dev.telverio.craftahead.logic.StorageWithdrawal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;

public final class StoragePull {
    /**
     * Tick of each player's most recent request. Weak keys let a player's entry disappear once the
     * player object is unreachable.
     */
    private static final Map<ServerPlayer, Long> LAST = new WeakHashMap<>();
    private static final Map<ServerPlayer, Long> LAST_REFUSAL = new WeakHashMap<>();

    private StoragePull() {}

    public static boolean withdraw(ServerPlayer player, int containerId,
                                   int revision, ResourceLocation id,
                                   List<ItemStack> expectedGrid,
                                   List<ItemStack> target) {
        if (player == null || !player.isAlive() || player.isSpectator()) {
            return false;
        }
        long tick = player.serverLevel().getGameTime();
        // The tick is stored before the gap check, so even a rejected request restarts the window.
        // Requests at ticks 0, 5 and 12 give: 5 refused (gap 5), 12 refused (gap 7 from tick 5).
        // Rate-limit refusals are not logged.
        Long previous = LAST.put(player, tick);
        if (previous != null && tick - previous < 10) {
            return false;
        }
        AbstractContainerMenu menu = player.containerMenu;
        // The menu must be exactly `CraftingMenu` (not a subclass), with the same container id and
        // state id the client sent. The cursor and result slot 0 must be empty, and both lists
        // must have 9 entries.
        if (menu.getClass() != CraftingMenu.class || menu.containerId != containerId ||
                menu.getStateId() != revision || !menu.stillValid(player) ||
                !menu.getCarried().isEmpty() || !menu.getSlot(0).getItem().isEmpty() ||
                expectedGrid.size() != 9 || target.size() != 9) {
            return refused(player, "container state, revision or cursor changed");
        }
        List<ItemStack> grid = new ArrayList<>();
        // Each grid slot must still equal the client's snapshot, including count, and each
        // non-empty target cell must hold a count of 1. Copies are kept so the rest of the method
        // works on a fixed snapshot.
        for (int i = 0; i < 9; i++) {
            ItemStack actual = menu.getSlot(i + 1).getItem();
            if (!ItemStack.matches(actual, expectedGrid.get(i)) ||
                    (!target.get(i).isEmpty() && target.get(i).getCount() != 1)) {
                return refused(player, "crafting grid changed");
            }
            grid.add(actual.copy());
        }
        RecipeHolder<?> holder =
                player.serverLevel().getRecipeManager().byKey(id).orElse(null);
        Recipe<?> recipe = holder == null ? null : holder.value();
        // Only non-special shaped recipes between 1×1 and 3×3 are accepted.
        if (!(recipe instanceof ShapedRecipe shaped) ||
                shaped.getWidth() < 1 || shaped.getHeight() < 1 ||
                shaped.getWidth() > 3 || shaped.getHeight() > 3 ||
                shaped.isSpecial()) {
            return refused(player, "unsupported recipe");
        }
        // The target is read as a 3×3 layout that must match the recipe and assemble to a
        // non-empty result.
        CraftingInput input = CraftingInput.of(3, 3, target.stream()
                .map(ItemStack::copy).toList());
        if (!shaped.matches(input, player.serverLevel()) ||
                shaped.assemble(input, player.serverLevel().registryAccess()).isEmpty()) {
            return refused(player, "recipe no longer matches");
        }
        List<ItemStack> pattern = grid.stream()
                .map(stack -> stack.isEmpty() ? null : stack).toList();
        List<Predicate<ItemStack>> ingredients = target.stream()
                .map(stack -> stack.isEmpty() ? null : (Predicate<ItemStack>) item ->
                        same(stack, item)).toList();
        // Refused only when both `PatternMatcher.match` and `PatternMatcher.rearrange` find no
        // result for the current grid against predicates built from the target cells.
        if (PatternMatcher.match(3, 3, pattern, 3, 3, ingredients).isEmpty() &&
                PatternMatcher.rearrange(3, 3, pattern, 3, 3, ingredients, true).isEmpty()) {
            return refused(player, "placed ingredients no longer match");
        }
        // Plan and commit share this one list, so a source slot number means the same `Slot` in
        // both steps.
        List<StorageAccess.Slot> sources = StorageAccess.slots(player);
        List<InventoryRoom.Stack<ItemStack>> inventory = new ArrayList<>();
        // Only main inventory and hotbar slots 0–35 are offered as destinations.
        for (int i = 0; i < 36; i++) {
            inventory.add(value(player.getInventory().getItem(i)));
        }
        Optional<StorageWithdrawal.Plan<ItemStack>> plan = StorageWithdrawal.create(
                inventory,
                grid.stream().map(StoragePull::value).toList(),
                target.stream().map(stack -> stack.isEmpty() ? null : stack.copy()).toList(),
                sources.stream().map(source -> value(source.read().get())).toList(),
                StoragePull::same);
        if (plan.isEmpty()) {
            return refused(player, "insufficient eligible ingredients or inventory room; physical source slots="
                    + sources.size());
        }
        // `commit` reads and writes live sources and inventory slots through these lambdas, using
        // the same index numbering the plan was built with.
        boolean committed = StorageWithdrawal.commit(plan.get(),
                slot -> value(sources.get(slot).read().get()),
                (slot, stack) -> sources.get(slot).write().accept(stack(stack)),
                slot -> value(player.getInventory().getItem(slot)),
                (slot, stack) -> player.getInventory().setItem(slot, stack(stack)),
                StoragePull::same);
        // Inventory and grid slots are marked changed only after a successful commit.
        if (committed) {
            player.getInventory().setChanged();
            for (int i = 1; i <= 9; i++) {
                menu.getSlot(i).setChanged();
            }
        }
        // Returns true on commit; otherwise `refused` logs the failure and supplies false.
        return committed || refused(player,
                "transaction rejected; withdrawal not confirmed");
    }

    /**
     * Called by `StorageAccess` when a carrier's API throws. Only the exception's simple class
     * name reaches the throttled log.
     */
    static void sourceFailure(ServerPlayer player, Throwable failure) {
        refused(player, "owned storage API failed ("
                + failure.getClass().getSimpleName() + ")");
    }

    /**
     * Logs at most one refusal per player per 100 ticks and always returns false. Refusals at
     * ticks 0, 50 and 120 log at 0 and 120 only.
     */
    private static boolean refused(ServerPlayer player, String reason) {
        long tick = player.serverLevel().getGameTime();
        Long previous = LAST_REFUSAL.get(player);
        if (previous == null || tick - previous >= 100) {
            LAST_REFUSAL.put(player, tick);
            LogUtils.getLogger().info("CraftAhead storage withdrawal refused: {}", reason);
        }
        return false;
    }

    /**
     * An empty stack becomes a `null` key with its count. A non-empty key is a copy, so later
     * changes to the live stack leave the value unchanged.
     */
    private static InventoryRoom.Stack<ItemStack> value(ItemStack item) {
        // Slot capacity is the item's max stack size, capped at 64.
        return new InventoryRoom.Stack<>(item.isEmpty() ? null : item.copy(), item.getCount(),
                Math.min(64, item.getMaxStackSize()));
    }

    /**
     * Converts back to an `ItemStack`: a `null` key gives `ItemStack.EMPTY`, otherwise a copy of
     * the key with the count narrowed to `int`.
     */
    private static ItemStack stack(InventoryRoom.Stack<ItemStack> value) {
        if (value.key() == null) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = value.key().copy();
        stack.setCount((int) value.count());
        return stack;
    }

    /**
     * Equality used throughout planning and matching: same item and components, ignoring count.
     */
    private static boolean same(ItemStack a, ItemStack b) {
        return ItemStack.isSameItemSameComponents(a, b);
    }
}
