/*
 * Suggests shaped crafting recipes that fit what is already in the crafting grid, and plans how to
 * finish each one. The shaped crafting recipes are read once and cached in id order until
 * invalidate clears them. For each recipe that uses every held item, calculate tries grid
 * placements from fewest moved items upward and builds a 3x3 plan from the grid items. It fills
 * the gaps from owned items and storage, checks the plan with the game's own matching, then scores
 * it. The first valid placement per recipe becomes a ranking candidate plus a Suggestion, and the
 * candidates are filtered by distance and ranked.
 */
package dev.telverio.craftahead.client;

import dev.telverio.craftahead.logic.EquipmentContext;
import dev.telverio.craftahead.logic.IngredientSupply;
import dev.telverio.craftahead.logic.PatternMatcher;
import dev.telverio.craftahead.logic.RecipeAvailability;
import dev.telverio.craftahead.logic.StoredSupply;
import dev.telverio.craftahead.logic.SuggestionRanking;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;

/**
 * Finds shaped crafting recipes that fit the current crafting grid and plans how
 * to complete them from owned items and storage ({@link Suggestion}).
 */
final class Suggestions {

    /**
     * Result for one recipe: moved is the chosen placement's moved count, and craftable is the
     * allocation's ready flag.
     */
    record Suggestion(RecipeHolder<CraftingRecipe> holder,
                      ShapedRecipe recipe,
                      ItemStack output,
                      List<ItemStack> ghosts,             // items the plan needs that the grid lacks
                      List<ItemStack> plan,               // the full 3x3 input to craft
                      Set<Integer> unavailable,           // crafting-grid slots with no real item behind them
                      Set<Integer> stored,                // crafting-grid slots supplied from storage
                      List<String> storageNames,          // names of the storages the items come from
                      int moved, boolean craftable) {
        /**
         * The recipe id string is the key shared by the candidate, the data map and the distance
         * map.
         */
        String id() { return holder.id().toString(); }
    }

    /**
     * Null means the next calculate call reads the level's recipe manager again; otherwise the
     * id-sorted shaped recipes are reused.
     */
    private List<RecipeHolder<CraftingRecipe>> recipes;   // lazy cache

    /**
     * Forces the next calculate call to rebuild the recipe list from the recipe manager.
     */
    void invalidate() { recipes = null; }

    /**
     * Same as the three-argument form with no id filter, so the results go through ranking.
     */
    List<Suggestion> calculate(AbstractContainerMenu menu, StorageContents storage) {
        return calculate(menu, storage, null);
    }

    /**
     * A non-null onlyId evaluates just that recipe and returns zero or one suggestion without
     * ranking or distance filtering.
     */
    List<Suggestion> calculate(AbstractContainerMenu menu, StorageContents storage, String onlyId) {
        var mc = Minecraft.getInstance();
        var inputs = InventorySafety.grid(menu);
        // An empty grid returns before the recipe cache or the level is touched.
        if (inputs.stream().allMatch(ItemStack::isEmpty)) return List.of();
        
        if (recipes == null)
            recipes = mc.level.getRecipeManager().getAllRecipesFor(RecipeType.CRAFTING).stream()
                .filter(r -> r.value() instanceof ShapedRecipe)
                .sorted(Comparator.comparing(r -> r.id().toString())) // stable order by id
                .toList();

        // Empty grid stacks become null, the same marker used below for empty recipe ingredients.
        var holdings = inputs.stream().<ItemStack>map(s -> s.isEmpty() ? null : s).toList();
        
        
        // Tools come from the main inventory, armor, offhand, the carried stack and every stored
        // item; addTool keeps only stacks with both a category and a tier.
        var tools = new ArrayList<EquipmentContext.Tool>();
        for (var stack : mc.player.getInventory().items) addTool(tools, stack);
        for (var stack : mc.player.getInventory().armor) addTool(tools, stack);
        for (var stack : mc.player.getInventory().offhand) addTool(tools, stack);
        addTool(tools, menu.getCarried());
        for (var store : storage.stores())
            for (var supply : store.items()) addTool(tools, supply.value());
            
        // tested holds the family of every recipe that passed usesAll, whether or not a placement
        // is later found; its size decides the distance filter after the loop.
        var tested = new HashSet<String>();
        var candidates = new ArrayList<SuggestionRanking.Candidate>();
        var data = new HashMap<String, Suggestion>();
        var distance = new HashMap<String, Integer>();
        
        for (var holder : recipes) {      
            if (onlyId != null && !holder.id().toString().equals(onlyId)) continue;
            try {
                var recipe = (ShapedRecipe) holder.value();
                int w = recipe.getWidth(), h = recipe.getHeight();
                // Only recipes that fit in 3x3 and have exactly w*h ingredients are kept; the
                // ingredient index arithmetic in the fallback below depends on that.
                if (w < 1 || h < 1 || w > 3 || h > 3
                        || recipe.getIngredients().size() != w * h) continue;
                // Each ingredient becomes a test predicate; an empty ingredient becomes null.
                var slots = recipe.getIngredients().stream().<Predicate<ItemStack>>map(
                        i -> i.isEmpty() ? null : i::test).toList();
                if (!PatternMatcher.usesAll(holdings, slots)) continue;

                var sample = recipe.getResultItem(mc.level.registryAccess());
                // The family is taken from the recipe's nominal result, before any plan exists.
                String family = family(sample, holder.id().toString());
                tested.add(family);
                
                var book = mc.player.getRecipeBook();
                // A recipe already in the player's recipe book gets KNOWN_RECIPE_BONUS added to
                // its score.
                boolean unlocked = book.contains(holder);

                // a uniform square recipe whose ingredient has exactly one option:
                var slotGroups = recipe.getIngredients().stream().map(Suggestions::group).toList();
                // repeated needs a uniform square pattern whose first ingredient lists exactly one
                // item option.
                boolean repeated = PatternMatcher.uniformSquare(w, h, slotGroups)
                        && recipe.getIngredients().get(0).getItems().length == 1;

                // Rearranging is tried only when no direct match exists.
                var placements = PatternMatcher.match(3, 3, holdings, w, h, slots);
                if (placements.isEmpty()) placements = PatternMatcher.rearrange(3, 3, holdings, w, h, slots, true);
                if (placements.isEmpty()) continue;
                // Because the loop below stops at the first valid placement, this order decides
                // the plan: fewest moved items, then smallest distance.
                placements = placements.stream().sorted(
                        Comparator.<PatternMatcher.Placement<ItemStack>>comparingInt(p -> p.moved())
                        .thenComparingInt(p -> PatternMatcher.distance(p, 3))).toList();

                for (var placement : placements) {
                    // The supply is rebuilt for each placement so every attempt starts from the
                    // same items. Each grid stack adds its surplus: a stack of 5 contributes a
                    // copy of 4, since the plan takes one per slot.
                    var available = InventorySafety.owned(menu);
                    for (var s : inputs) if (s.getCount() > 1) {  // everything above one item per grid slot is spare
                        var spare = s.copy();
                        spare.setCount(s.getCount() - 1);
                        available.add(spare);
                    }
                    // Items that match something already in the grid sort first (key 0). List.sort
                    // is stable, so the order is otherwise kept.
                    available.sort(Comparator.comparingInt(s ->
                            inputs.stream().anyMatch(held -> !held.isEmpty() && InventorySafety.same(held, s)) ? 0 : 1));

                    // pin down what still has to be supplied:
                    var missing = new ArrayList<Predicate<ItemStack>>();
                    // missingSlot.get(i) is the grid slot of missing.get(i); the allocation's
                    // items and stored indices use these same positions.
                    var missingSlot = new ArrayList<Integer>();
                    
                    // The plan starts as nine EMPTY stacks. A slot with a grid source gets a
                    // one-item copy of that stack, and an ingredient slot without one is queued as
                    // missing.
                    var plan = new ArrayList<ItemStack>(Collections.nCopies(9, ItemStack.EMPTY));
                    for (int g = 0; g < 9; g++) {
                        int src = placement.sources().get(g);
                        if (src >= 0) {
                            var assign = inputs.get(src).copy();
                            assign.setCount(1);
                            plan.set(g, assign);
                        } else if (placement.slots().get(g) != null) {
                            missing.add(placement.slots().get(g));
                            missingSlot.add(g);
                        }
                    }

                    
                    // allocate the missing ingredients from owned items and the reachable stores:
                    var items = StoredSupply.allocate(missing,
                            available.stream().filter(s -> !s.isEmpty())
                                    .map(s -> new IngredientSupply.Stack<>(s, s.getCount())).toList(),
                            storage.stores(), inventory -> {
                        // Tells the allocator which stacks are the same as an item already in the
                        // grid.
                        for (var held : inputs)
                            if (!held.isEmpty() && InventorySafety.same(held, inventory)) return true;
                        return false;
                    });
                    
                    // Parallel to missing; a null entry means nothing was allocated for that slot.
                    var filledMissing = items.items();

                    // fill each missing slot; unavailable ones fall back to a matching item for display
                    var unavailable = new HashSet<Integer>();
                    var stored = new HashSet<Integer>();
                    // Converts stored positions in the missing list into grid slot numbers.
                    for (int index : items.stored()) stored.add(missingSlot.get(index));
                    // This labeled block lets one unfillable slot abandon the whole plan. Setting
                    // plan to null and breaking out makes the check below move on to the next placement.
                    fillMissing: {
                    for (int i = 0; i < missing.size(); i++) {
                        int g = missingSlot.get(i);
                        var source = filledMissing.get(i);
                        // A null source marks the slot unavailable, and the first grid item
                        // passing the slot's test is shown instead.
                        if (source == null) {
                            unavailable.add(g);
                            var wanted = placement.slots().get(g);
                            source = inputs.stream().filter(s -> !s.isEmpty() && wanted.test(s))
                                    .findFirst().orElse(null);
                            // otherwise take the recipe ingredient's first option by id:
                            if (source == null) {
                                // Maps grid slot g back to its recipe ingredient: row = g/3 -
                                // offsetY, col = g%3 - offsetX, and col becomes w-1-col when
                                // mirrored. Example: w=2, offsets (1,0), g=5 gives row 1, col 1,
                                // so index 3, or index 2 when mirrored.
                                var ingredient = recipe.getIngredients().get(
                                        (g / 3 - placement.offsetY()) * w
                                        + (placement.mirrored() ? w - 1 - (g % 3 - placement.offsetX()) : g % 3 - placement.offsetX()));
                                // Sorting the options by registry key makes the displayed fallback
                                // item the same on every call.
                                source = Arrays.stream(ingredient.getItems())
                                        .filter(s -> !s.isEmpty() && wanted.test(s))
                                        .sorted(Comparator.comparing(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString()))
                                        .findFirst().orElse(null);
                            }
                            if (source == null) { plan = null; break fillMissing; } // nothing left that can fill it
                        }
                        var single = source.copy();
                        single.setCount(1);
                        plan.set(g, single);
                    }
                    }

                    if (plan == null) continue;
                    // The finished plan is checked with the recipe's own matching, and placements
                    // that fail or assemble to nothing are skipped.
                    var input = InventorySafety.input(3, plan);
                    if (!recipe.matches(input, mc.level)) continue;
                    var output = recipe.assemble(input, mc.level.registryAccess());
                    if (output.isEmpty()) continue;

                    // have is true for every slot except the unavailable ones, and groups lays
                    // each slot's ingredient key onto the 3x3 grid with "" for blanks.
                    var have = new ArrayList<>(Collections.nCopies(9, true));
                    List<String> groups = PatternMatcher.place(3, 3, w, h, placement.offsetX(), placement.offsetY(),
                            placement.mirrored(), slotGroups, "");
                    for (int g : unavailable) have.set(g, false);
                    var coverage = RecipeAvailability.assess(groups, have);

                    // Only placements whose ingredient coverage is complete or almost complete are
                    // kept.
                    if (!coverage.complete() && !coverage.almostComplete())
                        continue;
                    var id = holder.id().toString();
                    String type = category(output);

                    // The score is the equipment bonus for the output's category and tier against
                    // the gathered tools, plus the known-recipe bonus. The quantity bonus below is
                    // added only when the items are ready.
                    double score = EquipmentContext.bonus(type, tier(output), tools) + (unlocked ? SuggestionRanking.KNOWN_RECIPE_BONUS : 0);
                    
                    if (items.ready()) score += EquipmentContext.quantity(InventorySafety.maximum(menu, holder));

                    // The distinctive flag is false here and is set after the loop. The last flag
                    // marks plans whose items are all found but not yet ready.
                    candidates.add(new SuggestionRanking.Candidate(id, family(output, id), placement.matched(),
                            placement.required(), items.ready(), score, placement.moved(), false,
                            coverage.types(), coverage.completeTypes(), repeated,
                            items.complete() && !items.ready()));
                    // Ghosts are what the plan needs compared with what the grid already holds.
                    var ghosts = PatternMatcher.missing(inputs, plan, ItemStack.EMPTY, ItemStack::isEmpty);
                    distance.put(id, PatternMatcher.distance(placement, 3));
                    data.put(id, new Suggestion(holder, recipe, output.copy(),
                            ghosts, List.copyOf(plan), Set.copyOf(unavailable), Set.copyOf(stored),
                            storage.names(items.sources()), placement.moved(),
                            items.ready()));
                    break; // placements are sorted, so the first valid one wins
                }
            } catch (RuntimeException ignored) {}
        }
        // with few compatible families the pattern is distinctive; otherwise keep only nearby placements:
        boolean unspecific = tested.size() <= SuggestionRanking.MAX_DISTINCTIVE_FAMILIES;
        // Every candidate is rebuilt with the unspecific flag set. Unless families are few,
        // candidates farther than MAX_DISTANCE are dropped.
        var ranked = candidates.stream()
                .filter(c -> unspecific || distance.get(c.id()) <= PatternMatcher.MAX_DISTANCE)
                .map(c -> new SuggestionRanking.Candidate(c.id(), c.family(), c.matched(), c.required(),
                        c.actionable(), c.context(), c.moved(), unspecific, c.ingredientTypes(),
                        c.completeTypes(), c.repeated(), c.storedComplete())).toList();
        // The single-id path reads data directly and skips ranking and the distance filter.
        if (onlyId != null) return data.containsKey(onlyId) ? List.of(data.get(onlyId)) : List.of();
        // The candidates chosen by select are mapped back to their Suggestions by id.
        return SuggestionRanking.select(ranked).stream().map(c -> data.get(c.id())).toList();
    }

    /**
     * Builds an ingredient key: "" when empty, otherwise the class name plus the sorted,
     * comma-joined registry key and component patch of each option, so option order does not
     * matter. A non-empty ingredient with no items makes orElseThrow throw, and calculate's catch
     * then skips that recipe.
     */
    private static String group(Ingredient ingredient) {
        if (ingredient.isEmpty()) return "";
        String options = Arrays.stream(ingredient.getItems())
                .map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()) + ":" + s.getComponentsPatch())
                .sorted().reduce((a, b) -> a + "," + b).orElseThrow();
        return ingredient.getClass().getName() + ":" + options;
    }

    /**
     * Groups outputs: an empty output uses the recipe id, tools use their category, all fences
     * share "fence", and anything else uses its item key.
     */
    private static String family(ItemStack output, String id) {
        if (output.isEmpty()) return id;
        String equipment = category(output);
        if (!equipment.isEmpty()) return equipment;
        if (output.is(ItemTags.FENCES)) return "fence";
        return BuiltInRegistries.ITEM.getKey(output.getItem()).toString();
    }
    
    /**
     * Skips stacks lacking a category or a tier. Durability is the remaining fraction: 50 damage
     * out of 250 gives 0.8, and non-damageable items give 1.0.
     */
    private static void addTool(List<EquipmentContext.Tool> tools, ItemStack stack) {
        String category = category(stack);
        String tier = tier(stack);
        if (category.isEmpty() || tier.isEmpty()) return;

        double durability = stack.isDamageableItem()
                ? 1.0 - (double) stack.getDamageValue() / stack.getMaxDamage() : 1.0;
        tools.add(new EquipmentContext.Tool(category, tier, durability));
    }

    /**
     * Tags are checked in this order and the first match wins; anything else gives "".
     */
    private static String category(ItemStack stack) {
        if (stack.isEmpty()) return "";
        if (stack.is(ItemTags.PICKAXES)) return "pickaxe";
        if (stack.is(ItemTags.AXES)) return "axe";
        if (stack.is(ItemTags.HOES)) return "hoe";
        if (stack.is(ItemTags.SHOVELS)) return "shovel";
        if (stack.is(ItemTags.SWORDS)) return "sword";
        return "";
    }

    /**
     * Only a TieredItem whose tier is a Tiers constant yields a name, which is that constant's
     * name; any other item gives "".
     */
    private static String tier(ItemStack stack) {
        return stack.getItem() instanceof TieredItem tool && tool.getTier() instanceof Tiers tier
                ? tier.name() : "";
    }
}
