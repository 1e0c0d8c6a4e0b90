/*
 * Summarises which ingredient slots and which distinct ingredient groups of a recipe are supplied,
 * with an empty group name marking an unused slot.
 */
package dev.telverio.craftahead.logic;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Separates missing ingredients from whole ingredient types. */
public final class RecipeAvailability {
    public record Coverage(int types, int completeTypes, int missingSlots) {
        public boolean complete() {
            // A recipe with no ingredients counts as complete.
            return missingSlots == 0;
        }

        /** Requires at least three types and two thirds of them complete. */
        public boolean almostComplete() {
            // With 3 types, 2 complete passes (6 >= 6); with 4 types, 2 complete fails (6 < 8).
            return types >= 3 && completeTypes * 3 >= types * 2;
        }
    }

    private RecipeAvailability() {
    }

    public static Coverage assess(final List<String> groups, final List<Boolean> supplied) {
        if (groups.size() != supplied.size())
            throw new IllegalArgumentException("Different ingredient counts");
        final Set<String> types = new HashSet<>();
        final Set<String> missingTypes = new HashSet<>();
        int missing = 0;
        for (int i = 0; i < groups.size(); i++)
            if (!groups.get(i).isEmpty()) {
                types.add(groups.get(i));
                // One unsupplied slot marks its whole group incomplete, while missing still counts
                // every unsupplied slot.
                if (!supplied.get(i)) {
                    missingTypes.add(groups.get(i));
                    missing++;
                }
            }
        return new Coverage(types.size(), types.size() - missingTypes.size(), missing);
    }
}
