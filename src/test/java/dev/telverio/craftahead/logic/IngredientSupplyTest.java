/*
 * Tests IngredientSupply. allocate gives each request its own stack value and moves an earlier
 * choice when a later request needs it. canComplete needs a separate unit for every request.
 */
package dev.telverio.craftahead.logic;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.function.Predicate;
import org.junit.jupiter.api.Test;

class IngredientSupplyTest {
    static IngredientSupply.Stack<String> s(String value, int count) {
        return new IngredientSupply.Stack<>(value, count);
    }

    static Predicate<String> any(String... values) {
        return List.of(values)::contains;
    }

    @Test
    void allocateReassignsAlongAugmentingPathAndUsesPreferredStacksFirst() {
        // Oak goes first to the first request; the second accepts only oak, so the first is moved
        // to birch.
        assertEquals(List.of("birch", "oak"),
                IngredientSupply.allocate(List.of(any("oak", "birch"), any("oak")), List.of(s("oak", 1), s("birch", 1))));
        // Birch is listed last and stays unused, although it would suit the first request.
        assertEquals(List.of("oak", "spruce"), IngredientSupply.allocate(List.of(any("oak", "birch"), any("oak", "spruce")),
                List.of(s("oak", 1), s("spruce", 1), s("birch", 1)), 2));
    }

    @Test
    void canCompleteNeedsADistinctUnitPerRequest() {
        // A single oak cannot serve two requests; two oaks can.
        assertFalse(IngredientSupply.canComplete(List.of(any("oak"), any("oak")), List.of(s("oak", 1))));
        assertTrue(IngredientSupply.canComplete(List.of(any("oak"), any("oak")), List.of(s("oak", 2))));
    }
}
