/*
 * Searches a crafting grid for placements of a fixed-size pattern whose cells are item predicates,
 * with null standing for an unused cell. place lays a packed pattern into the full grid at an
 * offset, optionally mirrored left to right. Both match and rearrange use it to scan every offset
 * in both mirror states. match keeps a placement only when every occupied slot already fits.
 * rearrange runs a backtracking search through assign that may move up to MAX_MOVED stacks within
 * a distance budget. The resulting Placement records carry a target-to-source slot map, which
 * distance turns into total Manhattan movement.
 */
package dev.telverio.craftahead.logic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/** Finds exact crafting patterns represented only by item predicates. */
public final class PatternMatcher {
    private PatternMatcher() {
    }

    /**
     * Slots at or past the end of a short grid read as empty instead of failing; a negative slot
     * still goes to get.
     */
    public static <T> T cell(final List<T> grid, final int slot, final T empty) {
        return slot >= grid.size() ? empty : grid.get(slot);
    }

    /**
     * sources is indexed by target slot and holds the grid slot whose stack ends there, or -1;
     * moved counts stacks whose source differs from their target.
     */
    public record Placement<T>(List<Predicate<T>> slots, int matched, int required,
            int offsetX, int offsetY, boolean mirrored, List<Integer> sources,
            int moved) {
        /**
         * slots is copied through an ArrayList because unused pattern cells are null predicates,
         * which List.copyOf rejects; sources never holds null.
         */
        public Placement {
            slots = Collections.unmodifiableList(new ArrayList<>(slots));
            sources = List.copyOf(sources);
        }
    }

    /** Places a packed width x height grid inside a larger crafting grid. */
    public static <T> List<T> place(final int gridWidth, final int gridHeight, final int width, final int height,
            final int offsetX, final int offsetY, final boolean mirrored, final List<T> cells, final T empty) {
        if (width < 0 || height < 0 || offsetX < 0 || offsetY < 0 || width + offsetX > gridWidth
                || height + offsetY > gridHeight || cells.size() != width * height)
            throw new IllegalArgumentException("Invalid grid placement");
        final List<T> slots = new ArrayList<>(Collections.nCopies(gridWidth * gridHeight, empty));
        // Each pattern cell lands at row offsetY+y, column offsetX+x, so a 2x2 pattern at offset
        // (1,1) in a 3x3 grid puts cell (0,0) in slot 4. Mirroring reads each row backwards: with
        // width 3, column 0 takes cell y*3+2.
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                slots.set((offsetY + y) * gridWidth + offsetX + x,
                        cells.get(y * width + (mirrored ? width - 1 - x : x)));
        return slots;
    }

    /** Shows planned ingredients only where the source grid does not already
     * provide an apparent item. */
    public static <T> List<T> missing(final List<T> grid, final List<T> planned, final T empty,
            final Predicate<T> isEmpty) {
        if (grid.size() != planned.size())
            throw new IllegalArgumentException("Different grid sizes");
        final List<T> ghosts = new ArrayList<>();
        // A slot the isEmpty test accepts shows the planned item; an occupied slot shows empty so
        // its existing item is not covered.
        for (int i = 0; i < grid.size(); i++) {
            ghosts.add(isEmpty.test(grid.get(i)) ? planned.get(i) : empty);
        }
        return Collections.unmodifiableList(ghosts);
    }

    /** Returns arrangements that exactly match every occupied source slot while
     * the grid holds at least one but fewer items than the pattern needs. Empty
     * slots are treated as unconstrained; all non-empty source slots must be
     * consumed by the placed pattern. */
    public static <T> List<Placement<T>> match(final int gridWidth, final int gridHeight,
            final List<T> grid, final int width, final int height, final List<Predicate<T>> ingredients) {
        if (grid.size() != gridWidth * gridHeight || width < 1 || height < 1 || width > gridWidth
                || height > gridHeight || ingredients.size() != width * height)
            return List.of();
        // Here null, not an empty sentinel, marks both an empty grid slot and an unused pattern
        // cell.
        final int required = (int) ingredients.stream().filter(Objects::nonNull).count();
        final int occupied = (int) grid.stream().filter(Objects::nonNull).count();
        // Only grids holding at least one item but fewer than the pattern needs are searched; for
        // a 4-ingredient pattern that means 1 to 3 items.
        if (occupied == 0 || occupied >= required)
            return List.of();
        final List<Placement<T>> matches = new ArrayList<>();
        // Every offset is tried in both mirror states, so a 2x2 pattern in a 3x3 grid gives 2*2*2
        // = 8 candidates.
        for (int y = 0; y <= gridHeight - height; y++)
            for (int x = 0; x <= gridWidth - width; x++)
                for (final boolean mirrored : new boolean[] { false, true }) {
                    final List<Predicate<T>> expected = place(gridWidth, gridHeight, width, height,
                            x, y, mirrored, ingredients, null);
                    boolean exact = true;
                    // Empty grid slots are never checked, so a placement passes when each occupied
                    // slot lies on a cell whose predicate accepts its item.
                    for (int i = 0; i < grid.size(); i++)
                        if (grid.get(i) != null && (expected.get(i) == null || !expected.get(i).test(grid.get(i)))) {
                            exact = false;
                            break;
                        }
                    if (exact) {
                        final List<Integer> sources = new ArrayList<>();
                        for (int i = 0; i < grid.size(); i++)
                            sources.add(grid.get(i) == null ? -1 : i);
                        matches.add(new Placement<>(expected, occupied, required, x, y, mirrored, sources, 0));
                    }
                }
        return List.copyOf(matches);
    }

    /** Whether a square recipe can be filled entirely by one ingredient type. */
    public static boolean uniformSquare(final int width, final int height, final List<String> groups) {
        // True for 2x2 or 3x3 recipes whose slots all name one non-empty group; any empty string
        // or a second group gives false.
        return width >= 2 && width <= 3 && width == height && groups.size() == width * height
                && groups.stream().noneMatch(String::isEmpty)
                && groups.stream().distinct().count() == 1;
    }

    /**
     * width must be the grid width used to build sources, since a slot index splits into column
     * (index % width) and row (index / width).
     */
    public static int distance(final Placement<?> placement, final int width) {
        int distance = 0;
        for (int target = 0; target < placement.sources().size(); target++) {
            final int source = placement.sources().get(target);
            // Adds the Manhattan distance of each placed stack; with width 3, a stack moved from
            // slot 0 to slot 4 costs 1 column plus 1 row, so 2. Placements from match always total
            // 0.
            if (source >= 0)
                distance += Math.abs(source % width - target % width)
                        + Math.abs(source / width - target / width);
        }
        return distance;
    }

    /**
     * Finds resettable arrangements where the apparent grid is a subset of the
     * pattern. At most two stacks may have their source slot changed. A partial
     * stack set is allowed only when it covers at least a third of the pattern;
     * distinctive recipes bypass that threshold.
     */
    public static <T> List<Placement<T>> rearrange(final int gridWidth, final int gridHeight,
            final List<T> grid, final int width, final int height, final List<Predicate<T>> ingredients) {
        return rearrange(gridWidth, gridHeight, grid, width, height, ingredients, false);
    }

    /**
     * Each occupied grid item becomes a need that any ingredient predicate accepting it can serve,
     * and each pattern cell offers one unit; the result is what IngredientSupply.canComplete
     * reports for these.
     */
    public static <T> boolean usesAll(final List<T> grid, final List<Predicate<T>> ingredients) {
        final List<Predicate<Predicate<T>>> needs = grid.stream().filter(Objects::nonNull)
                .<Predicate<Predicate<T>>>map(item -> ingredient -> ingredient.test(item)).toList();
        return IngredientSupply.canComplete(needs, ingredients.stream().filter(Objects::nonNull)
                .map(i -> new IngredientSupply.Stack<>(i, 1)).toList());
    }

    public static <T> List<Placement<T>> rearrange(final int gridWidth, final int gridHeight,
            final List<T> grid, final int width, final int height, final List<Predicate<T>> ingredients,
            final boolean distinctive) {
        if (grid.size() != gridWidth * gridHeight || width < 1 || height < 1 || width > gridWidth
                || height > gridHeight || ingredients.size() != width * height)
            return List.of();
        final int occupied = (int) grid.stream().filter(Objects::nonNull).count();
        final int required = (int) ingredients.stream().filter(Objects::nonNull).count();
        // At least 2 items are needed (1 for distinctive recipes), and no more than the pattern
        // holds. Otherwise occupied/required must reach a third, so with 9 ingredients 2 items
        // (0.22) are rejected and 3 items pass.
        if (occupied < (distinctive ? 1 : 2) || occupied > required
                || (!distinctive && (double) occupied / required < REARRANGE_COVERAGE))
            return List.of();
        final List<Placement<T>> matches = new ArrayList<>();
        for (int y = 0; y <= gridHeight - height; y++)
            for (int x = 0; x <= gridWidth - width; x++)
                for (final boolean mirrored : new boolean[] { false, true }) {
                    final List<Predicate<T>> slots = place(gridWidth, gridHeight, width, height, x, y,
                            mirrored, ingredients, null);
                    final int[] sources = new int[grid.size()];
                    Arrays.fill(sources, -1);
                    // Distinctive recipes allow twice the largest Manhattan distance in the grid,
                    // 8 for a 3x3 grid, instead of MAX_DISTANCE.
                    final Assignment best = new Assignment(
                            distinctive ? 2 * (gridWidth + gridHeight - 2) : MAX_DISTANCE);
                    assign(grid, slots, gridWidth, 0, sources, 0, 0, best);
                    // A null best.sources means no assignment fit within the limits; moved 0 means
                    // every stack already sits in place, and such placements are left out.
                    if (best.sources != null && best.moved > 0)
                        matches.add(new Placement<>(slots, occupied, required, x, y, mirrored,
                                Arrays.stream(best.sources).boxed().toList(), best.moved));
                }
        matches.sort(Comparator.comparingInt(Placement::moved));
        return List.copyOf(matches);
    }

    /**
     * Holds the best assignment assign finds for one placement; moved and distance start one above
     * their limits so the first assignment within them replaces them.
     */
    private static final class Assignment {
        private int[] sources;
        private int moved = MAX_MOVED + 1;
        private final int maximumDistance;
        private int distance;

        private Assignment(final int maximumDistance) {
            this.maximumDistance = maximumDistance;
            this.distance = maximumDistance + 1;
        }
    }

    /**
     * Depth-first search giving each occupied grid slot, in index order, a distinct target slot
     * whose predicate accepts its item. sources is indexed by target and restored after each
     * branch, so best.sources must be a clone.
     */
    private static <T> void assign(final List<T> grid, final List<Predicate<T>> slots,
            final int width, int source, final int[] sources, final int moved, final int distance,
            final Assignment best) {
        // Prunes branches past the move or distance limit, or already using more moves than the
        // best; equal moves continue because a shorter distance can still win.
        if (moved > MAX_MOVED || distance > best.maximumDistance || moved > best.moved)
            return;
        while (source < grid.size() && grid.get(source) == null)
            source++;
        if (source == grid.size()) {
            // Fewer moves win, then shorter distance; a later assignment equal in both does not
            // replace the earlier one.
            if (moved < best.moved || moved == best.moved && distance < best.distance) {
                best.sources = sources.clone();
                best.moved = moved;
                best.distance = distance;
            }
            return;
        }
        for (int n = -1; n < slots.size(); n++) {
            // n == -1 tries the stack's own slot first; that slot is then skipped.
            final int target = n == -1 ? source : n;
            // Skips the own slot on its second visit, targets already taken, unused pattern cells
            // and cells whose predicate rejects the item.
            if (n == source || sources[target] >= 0 || slots.get(target) == null
                    || !slots.get(target).test(grid.get(source)))
                continue;
            final int cost = Math.abs(source % width - target % width)
                    + Math.abs(source / width - target / width);
            sources[target] = source;
            assign(grid, slots, width, source + 1, sources, moved + (target == source ? 0 : 1),
                    distance + cost, best);
            sources[target] = -1;
        }
    }

    public static final int MAX_MOVED = 2;
    /**
     * Total Manhattan distance allowed for non-distinctive rearrangements, summed over all moved
     * stacks.
     */
    public static final int MAX_DISTANCE = 3;
    /** A rearrangement must cover at least a third of the pattern. */
    public static final double REARRANGE_COVERAGE = 1.0 / 3.0;
}
