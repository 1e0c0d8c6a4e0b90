/*
 * Plans and applies moving ingredient units from a storage list into a 36-slot inventory so that a
 * 9-slot crafting target can be filled. create validates the inputs and allocates wanted items
 * across inventory, grid and storage stacks through IngredientSupply.allocate. It then simulates
 * where the drawn storage units land and returns before/after Change lists for only the slots that
 * differ. commit checks those before states against live reads, writes and re-verifies each
 * change, and restores every written slot if anything fails.
 */
package dev.telverio.craftahead.logic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.IntFunction;
import java.util.function.Predicate;

/** Computes one validated storage withdrawal. */
public final class StorageWithdrawal {
    private StorageWithdrawal() {
    }

    public record Change<T>(int slot, InventoryRoom.Stack<T> before, InventoryRoom.Stack<T> after) {
    }

    public record Plan<T>(List<Change<T>> storage, List<Change<T>> inventory) {
    }

    public static <T> Optional<Plan<T>> create(final List<InventoryRoom.Stack<T>> inventory,
            final List<InventoryRoom.Stack<T>> grid, final List<T> target,
            final List<InventoryRoom.Stack<T>> storage, final BiPredicate<T, T> same) {
        // Only a 36-slot inventory with a 9-slot grid and target is handled; any malformed stack
        // yields no plan.
        if (inventory.size() != 36 || grid.size() != 9 || target.size() != 9 || !valid(inventory, true)
                || !valid(grid, true) || !valid(storage, false))
            return Optional.empty();
        final List<T> wanted = target.stream().filter(Objects::nonNull).toList();
        final List<Predicate<T>> placed = grid.stream().filter(s -> s.key() != null)
                .<Predicate<T>>map(s -> item -> same.test(s.key(), item)).toList();
        // IngredientSupply.canComplete must accept the grid's current items as needs against one
        // unit of each wanted item; an empty target yields no plan.
        if (wanted.isEmpty() || !IngredientSupply.canComplete(placed,
                wanted.stream().map(t -> new IngredientSupply.Stack<>(t, 1)).toList()))
            return Optional.empty();
        final List<IngredientSupply.Stack<Unit<T>>> supplies = new ArrayList<>();
        for (final InventoryRoom.Stack<T> stack : inventory)
            if (stack.key() != null)
                supplies.add(new IngredientSupply.Stack<>(new Unit<>(stack.key(), -1), (int) stack.count()));
        for (final InventoryRoom.Stack<T> stack : grid)
            if (stack.key() != null)
                supplies.add(new IngredientSupply.Stack<>(new Unit<>(stack.key(), -1), (int) stack.count()));
        // preferred marks where inventory and grid entries end and storage entries begin in the
        // supply list given to allocate.
        final int preferred = supplies.size();
        for (int i = 0; i < storage.size(); i++)
            if (storage.get(i).key() != null)
                supplies.add(new IngredientSupply.Stack<>(new Unit<>(storage.get(i).key(), i),
                        (int) Math.min(9L, storage.get(i).count())));
        final List<Unit<T>> allocated = IngredientSupply.allocate(wanted.stream()
                .<Predicate<Unit<T>>>map(t -> candidate -> same.test(t, candidate.item())).toList(),
                supplies, preferred);
        // Any wanted item left without a unit makes the whole withdrawal fail.
        if (allocated.stream().anyMatch(Objects::isNull))
            return Optional.empty();
        final Map<Integer, Integer> removed = new TreeMap<>();
        for (final Unit<T> unit : allocated)
            if (unit.source() >= 0)
                removed.merge(unit.source(), 1, Integer::sum);
        final List<InventoryRoom.Stack<T>> after = new ArrayList<>(inventory);
        final List<Change<T>> sourceChanges = new ArrayList<>();
        for (final var entry : removed.entrySet()) {
            final InventoryRoom.Stack<T> source = storage.get(entry.getKey());
            long left = entry.getValue();
            // Drawn units first top up inventory stacks of the same item; for example, 3 units
            // against a matching 63/64 stack add 1 there and leave 2 for an empty slot.
            for (int i = 0; i < after.size() && left > 0; i++) {
                final InventoryRoom.Stack<T> destination = after.get(i);
                if (destination.key() != null && same.test(source.key(), destination.key())) {
                    final long moved = Math.min(left, destination.maximum() - destination.count());
                    after.set(i, new InventoryRoom.Stack<>(destination.key(),
                            destination.count() + moved, destination.maximum()));
                    left -= moved;
                }
            }
            for (int i = 0; i < after.size() && left > 0; i++)
                if (after.get(i).key() == null) {
                    final long moved = Math.min(left, source.maximum());
                    after.set(i, new InventoryRoom.Stack<>(source.key(), moved, source.maximum()));
                    left -= moved;
                }
            // Not enough inventory room for every drawn unit means no plan.
            if (left > 0)
                return Optional.empty();
            // A storage slot drained to zero gets a null key, keeping the rule that a null key
            // goes with a zero count; 20 items minus 3 drawn leaves 17.
            final long remaining = source.count() - entry.getValue();
            sourceChanges.add(new Change<>(entry.getKey(), source,
                    new InventoryRoom.Stack<>(remaining == 0 ? null : source.key(),
                            remaining, source.maximum())));
        }
        // The filled inventory must still pass InventoryRoom.canFit together with the grid stacks.
        if (!InventoryRoom.canFit(after, grid, same))
            return Optional.empty();
        final List<Change<T>> destinations = new ArrayList<>();
        for (int i = 0; i < inventory.size(); i++) {
            final InventoryRoom.Stack<T> before = inventory.get(i);
            final InventoryRoom.Stack<T> result = after.get(i);
            // Only slots whose count, emptiness or item changed are recorded, so commit leaves all
            // other slots alone.
            if (before.count() != result.count() || before.key() == null != (result.key() == null)
                    || before.key() != null && !same.test(before.key(), result.key()))
                destinations.add(new Change<>(i, before, result));
        }
        return Optional.of(new Plan<>(List.copyOf(sourceChanges), List.copyOf(destinations)));
    }

    /** Applies and verifies the plan, reversing a failed write. */
    public static <T> boolean commit(final Plan<T> plan,
            final IntFunction<InventoryRoom.Stack<T>> readStorage,
            final BiConsumer<Integer, InventoryRoom.Stack<T>> writeStorage,
            final IntFunction<InventoryRoom.Stack<T>> readInventory,
            final BiConsumer<Integer, InventoryRoom.Stack<T>> writeInventory,
            final BiPredicate<T, T> same) {
        // A stale plan is refused before any write if any slot no longer matches its before state.
        for (final Change<T> change : plan.storage())
            if (!equal(change.before(), readStorage.apply(change.slot()), same))
                return false;
        for (final Change<T> change : plan.inventory())
            if (!equal(change.before(), readInventory.apply(change.slot()), same))
                return false;
        final List<Change<T>> storageWritten = new ArrayList<>();
        final List<Change<T>> inventoryWritten = new ArrayList<>();
        try {
            for (final Change<T> change : plan.storage()) {
                // The change is recorded before the write so that a write that throws is still
                // rolled back.
                storageWritten.add(change);
                writeStorage.accept(change.slot(), change.after());
                if (!equal(change.after(), readStorage.apply(change.slot()), same))
                    throw new IllegalStateException("Storage rejected withdrawal");
            }
            for (final Change<T> change : plan.inventory()) {
                // Each inventory slot is re-read just before its write in case it changed after
                // the first check.
                if (!equal(change.before(), readInventory.apply(change.slot()), same))
                    throw new IllegalStateException("Destination changed");
                inventoryWritten.add(change);
                writeInventory.accept(change.slot(), change.after());
                if (!equal(change.after(), readInventory.apply(change.slot()), same))
                    throw new IllegalStateException("Inventory rejected withdrawal");
            }
            for (final Change<T> change : plan.storage())
                if (!equal(change.after(), readStorage.apply(change.slot()), same))
                    throw new IllegalStateException("Storage changed during withdrawal");
            for (final Change<T> change : plan.inventory())
                if (!equal(change.after(), readInventory.apply(change.slot()), same))
                    throw new IllegalStateException("Inventory changed during withdrawal");
            return true;
        } catch (final RuntimeException rejected) {
            for (int i = inventoryWritten.size() - 1; i >= 0; i--) {
                final Change<T> change = inventoryWritten.get(i);
                writeInventory.accept(change.slot(), change.before());
            }
            for (int i = storageWritten.size() - 1; i >= 0; i--) {
                final Change<T> change = storageWritten.get(i);
                writeStorage.accept(change.slot(), change.before());
            }
            for (final Change<T> change : storageWritten)
                if (!equal(change.before(), readStorage.apply(change.slot()), same))
                    throw new IllegalStateException("Storage rollback failed", rejected);
            for (final Change<T> change : inventoryWritten)
                if (!equal(change.before(), readInventory.apply(change.slot()), same))
                    throw new IllegalStateException("Inventory rollback failed", rejected);
            return false;
        }
    }

    private static <T> boolean equal(final InventoryRoom.Stack<T> a, final InventoryRoom.Stack<T> b,
            final BiPredicate<T, T> same) {
        // Counts must match; if either key is null both must be null, otherwise same decides.
        return a.count() == b.count() && (a.key() == null || b.key() == null
                ? a.key() == b.key() : same.test(a.key(), b.key()));
    }

    private static <T> boolean valid(final List<InventoryRoom.Stack<T>> values, final boolean bounded) {
        // Maximum must be 1 to 64, and count must fit an int, which keeps the int casts in create
        // exact. A null key must go with a zero count. Only bounded lists require count <=
        // maximum, so storage stacks may exceed it.
        return values.stream().allMatch(s -> s.maximum() > 0 && s.maximum() <= 64
                && s.count() >= 0 && s.count() <= Integer.MAX_VALUE
                && s.key() == null == (s.count() == 0)
                && (!bounded || s.count() <= s.maximum()));
    }

    /**
     * An allocated unit and the storage slot it came from, or -1 for inventory and grid.
     */
    private record Unit<T>(T item, int source) {
    }
}
