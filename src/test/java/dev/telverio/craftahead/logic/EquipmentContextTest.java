/*
 * Pins the scores EquipmentContext gives: a bonus for crafting a tool of a type and tier given the
 * tools already held, a replacement score by a fraction, and a quantity score by a count.
 */
package dev.telverio.craftahead.logic;

import static dev.telverio.craftahead.logic.EquipmentContext.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class EquipmentContextTest {
    @Test
    void bonusForMissingToolMostCommonTierAndNextTierOnly() {
        assertEquals(90, bonus("pickaxe", "iron", List.of()));
        // Ninety for having no pickaxe, plus 12 with a stone axe, plus 25 when iron is the most
        // common tier. Tiers compare without case, so "IRON" counts as iron.
        assertEquals(90 + 12, bonus("pickaxe", "iron", List.of(new Tool("axe", "stone", 1))));
        assertEquals(90 + 25, bonus("pickaxe", "iron",
                List.of(new Tool("axe", "iron", 1), new Tool("shovel", "IRON", 1), new Tool("sword", "stone", 1))));
        // Iron tied with stone is not the most common tier, so only the 90 remains.
        assertEquals(90, bonus("pickaxe", "iron", List.of(new Tool("axe", "iron", 1), new Tool("sword", "stone", 1))));
        var stonePick = List.of(new Tool("pickaxe", "stone", 0.5));
        assertEquals(8 + 12, bonus("pickaxe", "iron", stonePick));
        // With a stone pickaxe held, iron as the next tier adds 12; diamond adds nothing.
        assertEquals(8, bonus("pickaxe", "diamond", stonePick));
    }

    @Test
    void replacementThresholdsAndQuantity() {
        // Just above 0.60 the score is negative; lower fractions raise it step by step, up to 85
        // at 0.03.
        assertEquals(-15, replacement(0.61));
        assertEquals(8, replacement(0.60));
        assertEquals(35, replacement(0.30));
        assertEquals(65, replacement(0.10));
        assertEquals(85, replacement(0.03));
        assertEquals(0, quantity(1));
        assertEquals(3, quantity(8), 1e-9);
        assertEquals(8, quantity(300));
    }
}
