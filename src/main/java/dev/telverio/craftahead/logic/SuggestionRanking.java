package dev.telverio.craftahead.logic;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SuggestionRanking {
	public static final int MIN_OCCUPIED = 2, MAX_VISIBLE = 8;
	public static final double MIN_COVERAGE = 0.25;
	/** Upper bound for compact cards when a partial grid is intentionally generic. */
	public static final int MAX_AMBIGUOUS_FAMILIES = 12;
	public static final double AMBIGUOUS_MIN_COVERAGE = 0.5;

	public static final double COVERAGE_WEIGHT = 10000, MATCH_WEIGHT = 200;
	public static final double MISSING_WEIGHT = 40, SPECIFICITY_WEIGHT = 25;
	public static final double MAX_CONTEXT = 180;
	/** Larger family buckets win outright; fine score ties stay visible. */
	public static final double VISIBLE_SCORE_WINDOW = 3500;
	public static final double AMBIGUITY_SCORE_WINDOW = 240;
	public static final double STRONG_COVERAGE = 0.75;
	public static final double EXACT_BONUS = 20_000, MOVE_PENALTY = 900;
	public static final int MAX_VARIANTS_PER_FAMILY = 2;
	public static final int MAX_DISTINCTIVE_FAMILIES = 4;
	/** Near-miss hints are a small lookahead, not a missing-material list. */
	public static final int MAX_INCOMPLETE = 2;
	/** Only a few candidates completable from reachable storage are listed. */
	public static final int MAX_STORED = 3;

	/** Ready-to-craft options stay ahead of the best incomplete option. */
	public static final double STORED_BONUS = 40_000;
	public static final double CRAFTABLE_BONUS = 100_000;

	public static final double KNOWN_RECIPE_BONUS = 20, REPETITION_BONUS = 600;

	private SuggestionRanking() {}

	/** Rotate the selection within the fixed-size result page. */
	public static int cycle(int selected, int size, double step) {
		if (size <= 0) return 0;
		// A negative step moves forward by one and a positive step moves back; floorMod wraps both
		// ends, so selected 0 with size 8 and step 1 gives 7. An empty page always yields 0.
		int delta = step == 0 ? 0 : step < 0 ? 1 : -1;
		return Math.floorMod(selected + delta, size);
	}

	/** One rankable recipe template. */
	public record Candidate(String id, String family, int matched, int required,
	                        boolean actionable, double context, int moved,
	                        boolean distinctive, int ingredientTypes, int completeTypes,
	                        boolean repeated, boolean storedComplete) {
		/** Treats the candidate as not completable from storage. */
		public Candidate(String id, String family, int matched, int required,
		                 boolean actionable, double context, int moved,
		                 boolean distinctive, int ingredientTypes, int completeTypes,
		                 boolean repeated) {
			this(id, family, matched, required, actionable, context, moved,
					distinctive, ingredientTypes, completeTypes, repeated, false);
		}

		public Candidate(String id, String family, int matched, int required,
		                 boolean actionable, double context, int moved,
		                 boolean distinctive, int ingredientTypes, int completeTypes) {
			this(id, family, matched, required, actionable, context, moved,
					distinctive, ingredientTypes, completeTypes, false);
		}

		public Candidate(String id, String family, int matched, int required,
		                 boolean actionable, double context, int moved) {
			this(id, family, matched, required, actionable, context, moved, false, 0, 0);
		}

		public Candidate(String id, String family, int matched, int required,
		                 boolean actionable, double context) {
			this(id, family, matched, required, actionable, context, 0, false, 0, 0);
		}

		public int availabilityTier() {
			// 0 means craftable now, 1 completable from storage, 2 incomplete. Lower tiers sort
			// first on the page.
			return actionable ? 0 : storedComplete ? 1 : 2;
		}

		public boolean almostComplete() {
			// At least two thirds of at least three ingredient types must be complete. With 3
			// types, 2 complete passes (6 >= 6) and 1 does not.
			return ingredientTypes >= 3 && completeTypes * 3 >= ingredientTypes * 2;
		}

		public boolean strongRepetition() {
			return repeated && matched >= 3 && moved == 0;
		}

		public double coverage() {
			return required > 0 ? (double) matched / required : 0;
		}
	}

	/** Higher is better. */
	public static double score(Candidate c, int families) {
		// The fixed bonuses dominate: an actionable exact 4/4 match among 2 families scores 100000
		// + 20000 + 10000 + 800 + 12.5 = 130812.5 before repetition and context.
		return (c.actionable() ? CRAFTABLE_BONUS : c.storedComplete() ? STORED_BONUS : 0)
				+ (c.moved() == 0 ? EXACT_BONUS : -c.moved() * MOVE_PENALTY)
				+ c.coverage() * COVERAGE_WEIGHT
				+ c.matched() * MATCH_WEIGHT
				- (c.required() - c.matched()) * MISSING_WEIGHT
				+ SPECIFICITY_WEIGHT / Math.max(1, families)
				+ (c.strongRepetition() ? REPETITION_BONUS : 0)
				// Context can break technical ties, but must never outrank grid evidence.
				+ Math.max(-MAX_CONTEXT, Math.min(MAX_CONTEXT, c.context()));
	}

	/** Remove evidence insufficiency before presentation ranking, then show a compact page. */
	public static List<Candidate> select(List<Candidate> candidates) {
		// An exact match that needs nothing is dropped, because nothing is moved and nothing is
		// missing. Moved counts outside 0..2 are rejected. Non-distinctive candidates need at
		// least a quarter coverage, and a third if anything is moved.
		List<Candidate> plausible = candidates.stream()
				.filter(c -> (c.actionable() || c.storedComplete() || c.almostComplete())
						&& (c.matched() >= MIN_OCCUPIED
						|| (c.matched() == 1 && c.distinctive()))
						&& c.required() >= c.matched()
						&& (c.moved() > 0 || c.required() > c.matched())
						&& c.moved() >= 0 && c.moved() <= PatternMatcher.MAX_MOVED
						&& (c.distinctive() || c.moved() == 0
							|| c.coverage() >= PatternMatcher.REARRANGE_COVERAGE)
						&& (c.distinctive() || c.coverage() >= MIN_COVERAGE))
				.toList();

		// Families are counted after filtering. The count feeds both the specificity term and the
		// ambiguity cap.
		int families = (int) plausible.stream().map(Candidate::family).distinct().count();
		// One partial grid is often genuinely consistent with several recipe families. Repeated
		// evidence, an unusually full grid, or one clearly dominant match may not disappear behind this cap.
		List<Candidate> ranked = plausible.stream()
				.filter(c ->
						c.distinctive() || c.strongRepetition() || families <= MAX_AMBIGUOUS_FAMILIES
								|| c.coverage() >= AMBIGUOUS_MIN_COVERAGE)
				.sorted(Comparator.comparingDouble((Candidate c) -> score(c, families))
						.reversed().thenComparing(Candidate::id))
				.toList();
		if (ranked.isEmpty()) return List.of();

		// The list is sorted descending, so the first entry holds the top score.
		double best = score(ranked.get(0), families);
		// When too many families score close to the best and the best is weak, keep only strong candidates.
		long tiedFamilies = ranked.stream()
				.filter(c -> best - score(c, families) <= AMBIGUITY_SCORE_WINDOW)
				.map(Candidate::family).distinct().count();
		// This narrows the page only when the best match is itself weak. A strong or repeated
		// leader keeps the full list.
		if (tiedFamilies > MAX_AMBIGUOUS_FAMILIES
				&& ranked.get(0).coverage() < STRONG_COVERAGE
				&& !ranked.get(0).strongRepetition()) {
			ranked = ranked.stream()
					.filter(c -> c.distinctive() || c.strongRepetition() || c.coverage() >= STRONG_COVERAGE)
					.toList();
			if (ranked.isEmpty()) return List.of();
		}

		Set<String> seenFamilies = new HashSet<>();
		Set<String> seenIds = new HashSet<>();
		List<Candidate> visible = new ArrayList<>();

		// First reserve one variant per family so similar variants cannot occupy the page.
		// Afterwards fill up with further variants, at most MAX_VARIANTS_PER_FAMILY per family.
		for (Candidate c : ranked) {
			// The window is measured against the best of the same group, meaning exact versus
			// moved and the same availability tier. The large tier bonuses therefore cannot push
			// other groups off the page.
			double tierBest = ranked.stream()
				.filter(other -> (other.moved() == 0) == (c.moved() == 0)
					&& other.availabilityTier() == c.availabilityTier())
				.mapToDouble(other -> score(other, families)).max().orElse(0);
			if (tierBest - score(c, families) > VISIBLE_SCORE_WINDOW) continue;
			if (c.availabilityTier() == 2
					&& visible.stream().filter(v -> v.availabilityTier() == 2).count() >= MAX_INCOMPLETE) continue;
			if (c.availabilityTier() == 1
					&& visible.stream().filter(v -> v.availabilityTier() == 1).count() >= MAX_STORED) continue;
			// If the id was already seen, the family is not recorded, because && skips the second
			// add. This first pass admits one candidate per family.
			if (seenIds.add(c.id()) && seenFamilies.add(c.family())) visible.add(c);
			if (visible.size() == MAX_VISIBLE) break;
		}
		for (Candidate c : ranked) {
			if (visible.size() == MAX_VISIBLE) break;
			double tierBest = ranked.stream()
				.filter(other -> (other.moved() == 0) == (c.moved() == 0)
					&& other.availabilityTier() == c.availabilityTier())
				.mapToDouble(other -> score(other, families)).max().orElse(0);
			if (tierBest - score(c, families) > VISIBLE_SCORE_WINDOW) continue;
			// Record equality compares all fields, so this skips entries added in the first pass.
			if (visible.contains(c)) continue;
			if (c.availabilityTier() == 2
					&& visible.stream().filter(v -> v.availabilityTier() == 2).count() >= MAX_INCOMPLETE) continue;
			if (c.availabilityTier() == 1
					&& visible.stream().filter(v -> v.availabilityTier() == 1).count() >= MAX_STORED) continue;
			if (visible.stream().filter(v -> v.family().equals(c.family())).count()
					< MAX_VARIANTS_PER_FAMILY) {
				visible.add(c);
			}
		}
		// The sort is stable, so score order survives within each tier and exact/moved group.
		visible.sort(Comparator.comparingInt(Candidate::availabilityTier)
				.thenComparingInt(c -> c.moved() == 0 ? 0 : 1));
		return List.copyOf(visible);
	}
}
