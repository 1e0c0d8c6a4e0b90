/*
 * Checks the Coverage that RecipeAvailability.assess builds from one group name per slot and a
 * parallel list of held flags.
 */
package dev.telverio.craftahead.logic;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class RecipeAvailabilityTest {
    @Test
    void assessCountsWholeTypesAndMissingSlots() {
        var groups = List.of("a", "a", "b", "c", "");
        // Expected 3, 2, 2 fit three non-blank groups, b and c fully held, and two unheld a slots;
        // the blank slot counts nowhere.
        var two = RecipeAvailability.assess(groups, List.of(false, false, true, true, false));
        assertEquals(new RecipeAvailability.Coverage(3, 2, 2), two);
        assertFalse(two.complete());
        assertTrue(two.almostComplete());
        assertFalse(RecipeAvailability.assess(groups, List.of(false, true, false, true, true)).almostComplete());
        assertTrue(RecipeAvailability.assess(groups, List.of(true, true, true, true, false)).complete());
        assertFalse(RecipeAvailability.assess(List.of("a", "b"), List.of(true, true)).almostComplete());
    }
}
