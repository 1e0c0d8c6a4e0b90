/*
 * Checks how SuggestionRanking.select orders and filters candidates, and how cycle steps an index
 * around a size.
 */
package dev.telverio.craftahead.logic;

import static org.junit.jupiter.api.Assertions.*;

import dev.telverio.craftahead.logic.SuggestionRanking.Candidate;
import java.util.List;
import org.junit.jupiter.api.Test;

class SuggestionRankingTest {
    /** Unmoved, non-distinctive, almost complete (2 of 3 types). */
    static Candidate c(String id, String family, int matched, int required, boolean craftable, boolean stored) {
        return new Candidate(id, family, matched, required, craftable, 0, 0, false, 3, 2, false, stored);
    }

    static List<String> select(Candidate... candidates) {
        return SuggestionRanking.select(List.of(candidates)).stream().map(Candidate::id).toList();
    }

    @Test
    void selectPutsCraftableBeforeStoredBeforeIncompleteAndDropsImplausible() {
        // Family C gives c1 first, then f, then its second variant c2, then the stored b and the
        // incomplete a; d is dropped as exact and e as under a quarter matched, while f, which
        // differs from e only in its eighth argument, stays.
        assertEquals(List.of("c1", "f", "c2", "b", "a"), select(
                c("a", "A", 3, 4, false, false), c("b", "B", 2, 4, false, true),
                c("c1", "C", 2, 4, true, false), c("c2", "C", 2, 4, true, false),
                c("d", "D", 4, 4, true, false), // exact and needs nothing
                c("e", "E", 2, 9, true, false), // under a quarter
                new Candidate("f", "F", 2, 9, true, 0, 0, true, 3, 2, false, false)));
    }

    @Test
    void selectTakesOnePerFamilyFirstThenCapsVariantsAndIncomplete() {
        // x1 and y lead their families; after them, only one more X variant and two of the three
        // non-craftable candidates remain.
        assertEquals(List.of("x1", "y", "x2", "i1", "i2"), select(
                c("x1", "X", 3, 4, true, false), c("x2", "X", 3, 4, true, false), c("x3", "X", 3, 4, true, false),
                c("y", "Y", 2, 4, true, false), c("i1", "I1", 3, 4, false, false),
                c("i2", "I2", 3, 4, false, false), c("i3", "I3", 3, 4, false, false)));
    }

    @Test
    void cycleWrapsBothEndsAndNegativeStepMovesForward() {
        // A step of 1 moves back, wrapping 0 to 7 of 8; a step of -1 moves forward, wrapping 7 to
        // 0; a size of 0 gives 0.
        assertEquals(7, SuggestionRanking.cycle(0, 8, 1));
        assertEquals(0, SuggestionRanking.cycle(7, 8, -1));
        assertEquals(3, SuggestionRanking.cycle(3, 8, 0));
        assertEquals(0, SuggestionRanking.cycle(2, 0, 1));
    }
}
