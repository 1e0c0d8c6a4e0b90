/*
 * Checks StoredSupply.allocate, which fills each needed ingredient from inventory stacks and named
 * stores and reports what came from storage, which stores served and what is missing.
 */
package dev.telverio.craftahead.logic;

import static dev.telverio.craftahead.logic.IngredientSupplyTest.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.telverio.craftahead.logic.StoredSupply.Store;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;

class StoredSupplyTest {
    @Test
    void allocatePrefersInventoryAndReportsStoredNeedsAndSources() {
        var a = StoredSupply.allocate(List.of(any("oak", "birch"), any("oak", "spruce"), any("stone"), any("stone")),
                List.of(s("oak", 1), s("spruce", 1)),
                List.of(new Store<>("s1", List.of(s("birch", 1), s("stone", 1))),
                        new Store<>("s1", List.of(s("stone", 5))), new Store<>("s2", List.of(s("stone", 1)))));
        // The inventory's oak fills slot 0 ahead of the stored birch, and its spruce fills slot 1,
        // so both stones come from storage.
        assertEquals(List.of("oak", "spruce", "stone", "stone"), a.items());
        assertEquals(Set.of(2, 3), a.stored());
        assertEquals(Set.of("s1", "s2"), a.sources());
        assertTrue(a.complete());
        // Complete but not ready, since needs 2 and 3 come from storage.
        assertFalse(a.ready());
        assertTrue(StoredSupply.allocate(List.of(any("oak")), List.of(s("oak", 1)), List.of()).ready());
        var short1 = StoredSupply.allocate(List.of(any("oak"), any("stone")), List.of(s("oak", 1)), List.of());
        assertEquals(Set.of(1), short1.missing());
        assertFalse(short1.complete());
    }
}
