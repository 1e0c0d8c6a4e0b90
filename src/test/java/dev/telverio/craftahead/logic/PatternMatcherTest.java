/*
 * Tests PatternMatcher: where a pattern fits in a grid, offset and mirrored; how a grid can be
 * rearranged into a pattern; whether a pattern uses every grid item; and how a pattern is placed
 * and its missing cells found.
 */
package dev.telverio.craftahead.logic;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import org.junit.jupiter.api.Test;

class PatternMatcherTest {
    static List<Predicate<String>> pattern(String... items) {
        // A null entry stands for an empty pattern cell.
        return Arrays.stream(items).<Predicate<String>>map(s -> s == null ? null : s::equals).toList();
    }

    static List<String> grid(String... cells) {
        return Arrays.asList(Arrays.copyOf(cells, 9));
    }

    @Test
    void matchFindsOffsetAndMirroredPlacementsButNotAFullGrid() {
        var ab = pattern("a", "b");
        // The lone "b" in centre cell 4 fits a plain "a b" at offset 0,1 and a mirrored "b a" at
        // offset 1,1.
        assertEquals(List.of("0,1,false", "1,1,true"), PatternMatcher.match(3, 3, grid(null, null, null, null, "b"), 2, 1, ab)
                .stream().map(p -> p.offsetX() + "," + p.offsetY() + "," + p.mirrored()).toList());
        // A grid that already holds the whole pattern gives no placement.
        assertEquals(List.of(), PatternMatcher.match(3, 3, grid("a", "b"), 2, 1, ab));
    }

    @Test
    void rearrangeMovesAtMostTwoStacksAndNeedsAThirdUnlessDistinctive() {
        var p = pattern("a", "b", "c", "d", "e", "f", "g", "h", "i");
        var two = PatternMatcher.rearrange(3, 3, grid("b", "a", null, null, "e"), 3, 3, p).get(0);
        assertEquals(2, two.moved());
        // For each pattern cell, the grid index to take its item from, or -1 when there is none:
        // "a" from 1, "b" from 0, and "e" stays at 4.
        assertEquals(List.of(1, 0, -1, -1, 4, -1, -1, -1, -1), two.sources());
        // Here "e" sits in cell 3 instead of 4, so three stacks would move, which is refused.
        assertEquals(List.of(), PatternMatcher.rearrange(3, 3, grid("b", "a", null, "e"), 3, 3, p));
        // With only the swapped pair and no third stack in place, nothing is found unless the
        // final flag is true.
        assertEquals(List.of(), PatternMatcher.rearrange(3, 3, grid("b", "a"), 3, 3, p));
        assertEquals(2, PatternMatcher.rearrange(3, 3, grid("b", "a"), 3, 3, p, true).get(0).moved());
    }

    @Test
    void usesAllNeedsAnIngredientPerGridItem() {
        // Both "a" items need an "a" cell, and this pattern has only one.
        assertFalse(PatternMatcher.usesAll(Arrays.asList("a", null, "a"), pattern("a", "b", null)));
        assertTrue(PatternMatcher.usesAll(Arrays.asList("a", null, "a"), pattern("a", "a", "b")));
    }

    @Test
    void placeMirrorsAtOffsetAndMissingFillsOnlyEmptySlots() {
        assertEquals(List.of("", "q", "p", "", "s", "r"),
                PatternMatcher.place(3, 2, 2, 2, 1, 0, true, List.of("p", "q", "r", "s"), ""));
        assertEquals(List.of("", "b", ""),
                PatternMatcher.missing(List.of("x", "", ""), List.of("a", "b", ""), "", String::isEmpty));
    }
}
