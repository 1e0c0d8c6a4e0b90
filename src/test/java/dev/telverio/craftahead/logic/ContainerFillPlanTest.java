/*
 * Tests ContainerFillPlan.create, which turns a 46-slot menu and nine grid targets into the clicks
 * that fill the grid. It refuses when the stacks cleared out of the grid would not fit back into
 * the inventory. Otherwise it quick-moves the wrong stacks out, places single units by
 * right-click, and puts leftovers back. The helpers here build the menus and targets that other
 * logic tests import.
 */
package dev.telverio.craftahead.logic;

import static org.junit.jupiter.api.Assertions.*;

import dev.telverio.craftahead.logic.InventoryRoom.Stack;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import org.junit.jupiter.api.Test;

class ContainerFillPlanTest {
    /**
     * An empty slot: null key, count 0, stack limit 64.
     */
    static final Stack<String> EMPTY = new Stack<>(null, 0, 64);

    static Stack<String> st(String key, long count) {
        return new Stack<>(key, count, 64);
    }

    /** 46 menu slots, empty except those given. */
    static List<Stack<String>> menu(Map<Integer, Stack<String>> at) {
        // For example, menu(Map.of(10, st("plank", 1))) gives 46 slots with one plank in slot 10.
        return IntStream.range(0, 46).mapToObj(i -> at.getOrDefault(i, EMPTY)).toList();
    }

    static List<String> targets(String... first) {
        // Pads the given keys with nulls to the nine grid cells.
        return Arrays.asList(Arrays.copyOf(first, 9));
    }

    @Test
    void createRefusesWhenTheInventoryCannotTakeTheGridBack() {
        var at = new HashMap<Integer, Stack<String>>(Map.of(1, st("dirt", 1), 10, st("plank", 64)));
        // Slot 10 holds 64 planks and slots 11 to 45 hold full stone stacks, so the dirt in grid
        // slot 1 has nowhere to go.
        for (int i = 11; i < 46; i++) at.put(i, st("stone", 64));
        assertTrue(ContainerFillPlan.create(menu(at), targets("plank"), String::equals).isEmpty());
    }

    @Test
    void createClearsWrongStacksThenPlacesSingleUnitsAndReturnsLeftovers() {
        var plan = ContainerFillPlan.create(menu(Map.of(1, st("dirt", 3), 2, st("plank", 2), 10, st("plank", 2),
                12, st("stick", 1))), targets("plank", "plank", "stick"), String::equals).orElseThrow();
        // Traced: dirt quick-moves to slot 11, the two grid planks join slot 10 (making 4), and
        // those 4 are picked up. One plank is right-clicked into each of slots 1 and 2, and the
        // remaining 2 go back to slot 10. Then the stick is taken from slot 12 and dropped into
        // slot 3.
        assertEquals(List.of("1 0 true null0", "2 0 true null0", "10 0 false plank4", "1 1 false plank3",
                        "2 1 false plank2", "10 0 false null0", "12 0 false stick1", "3 0 false null0"),
                plan.steps().stream().map(s -> s.slot() + " " + s.button() + " " + s.quickMove() + " "
                        + s.carried().key() + s.carried().count()).toList());
        var last = plan.steps().get(7).after();
        assertEquals(List.of(st("plank", 1), st("plank", 1), st("stick", 1)), last.subList(1, 4));
        assertEquals(List.of(st("plank", 2), st("dirt", 3), EMPTY), last.subList(10, 13));
    }
}
