/*
 * Allocates needed ingredients from the player's inventory and from named stores. It reports which
 * item was chosen at each position, and which positions came from a store or found nothing.
 * Inventory and store stacks are wrapped as units tagged with their store id, null for the
 * inventory. They are handed to IngredientSupply.allocate with the inventory count as its
 * boundary.
 */
package dev.telverio.craftahead.logic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/** Combines the player's inventory with stored item snapshots. */
public final class StoredSupply {
    private StoredSupply() {
    }

    public record Store<T>(String id, List<IngredientSupply.Stack<T>> items) {
        public Store {
            items = List.copyOf(items);
        }
    }

    private record Unit<T>(T item, String store) {
    }

    public record Allocation<T>(List<T> items, Set<Integer> stored, Set<Integer> missing,
            Set<String> sources) {
        public Allocation {
            items = Collections.unmodifiableList(new ArrayList<>(items));
            stored = Set.copyOf(stored);
            missing = Set.copyOf(missing);
            sources = Set.copyOf(sources);
        }

        /**
         * ready means every position was filled from the inventory alone, while complete also
         * accepts store units.
         */
        public boolean ready() {
            return missing.isEmpty() && stored.isEmpty();
        }

        public boolean complete() {
            return missing.isEmpty();
        }
    }

    public static <T> Allocation<T> allocate(final List<Predicate<T>> needs,
            final List<IngredientSupply.Stack<T>> inventory, final List<Store<T>> stores) {
        return allocate(needs, inventory, stores, item -> false);
    }

    public static <T> Allocation<T> allocate(final List<Predicate<T>> needs,
            final List<IngredientSupply.Stack<T>> inventory, final List<Store<T>> stores,
            final Predicate<T> preferred) {
        final List<IngredientSupply.Stack<Unit<T>>> units = new ArrayList<>();
        for (final var item : inventory)
            units.add(new IngredientSupply.Stack<>(new Unit<>(item.value(), null), item.count()));
        final Set<String> seen = new HashSet<>();
        // Stores with a null or blank id are skipped, and a repeated id keeps only its first
        // store.
        for (final Store<T> store : stores)
            if (store.id() != null && !store.id().isBlank() && seen.add(store.id()))
                for (final var item : store.items())
                    units.add(new IngredientSupply.Stack<>(new Unit<>(item.value(),
                            store.id()), item.count()));
        // The subList is a view, so this sorts only the store units in place, moving preferred
        // items ahead. The sort is stable, so store order holds within each group, and the default
        // predicate leaves the order unchanged.
        units.subList(inventory.size(), units.size()).sort(Comparator.comparingInt(
                s -> preferred.test(s.value().item()) ? 0 : 1));
        final List<Predicate<Unit<T>>> ingredients = needs.stream()
                .<Predicate<Unit<T>>>map(p -> candidate -> p.test(candidate.item())).toList();
        final List<Unit<T>> chosen = IngredientSupply.allocate(ingredients, units, inventory.size());
        final List<T> items = new ArrayList<>();
        final Set<Integer> stored = new HashSet<>();
        final Set<Integer> missing = new HashSet<>();
        final Set<String> sources = new HashSet<>();
        // A null entry of chosen puts its index in missing; a store unit puts its index in stored
        // and its store id in sources.
        for (int i = 0; i < chosen.size(); i++) {
            final Unit<T> unit = chosen.get(i);
            items.add(unit == null ? null : unit.item());
            if (unit == null)
                missing.add(i);
            else if (unit.store() != null) {
                stored.add(i);
                sources.add(unit.store());
            }
        }
        return new Allocation<>(items, stored, missing, sources);
    }
}
