/*
 * Watches an open crafting table or player inventory screen, draws translucent suggestions over
 * the result and grid slots, and turns clicks on the result slot into container clicks sent to the
 * server. tick() drives everything: it resets state when the screen or level changes, then
 * advances the withdrawal, grid-fill, fill-click and bulk-craft state machines in that order, and
 * then recomputes suggestions when the slots or cursor stack differ from what was last seen. Full
 * server snapshots arrive through fullSnapshot, are counted in snapshots, and are stored in
 * authoritative. Each automated click first clears authoritative, so the next step waits until a
 * fresh snapshot matches the menu. All state is static and shared, and stop() resets every
 * operation in progress.
 */
package dev.telverio.craftahead.client;

import dev.telverio.craftahead.logic.BulkCycle;
import dev.telverio.craftahead.logic.ConfirmedFill;
import dev.telverio.craftahead.logic.ContainerFillPlan;
import dev.telverio.craftahead.logic.FillClick;
import dev.telverio.craftahead.logic.InventoryRoom;
import dev.telverio.craftahead.logic.SuggestionRanking;
import dev.telverio.craftahead.logic.WithdrawalWait;
import dev.telverio.craftahead.mixin.ScreenCoordinates;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;

import org.lwjgl.glfw.GLFW;

/**
 * Static-only holder; the private constructor prevents instances, and every field below is shared
 * by the public entry points and the per-tick state machines.
 */
public final class CraftAheadClient {
	private static final Suggestions suggestions = new Suggestions();
	private static final StorageContents storage = new StorageContents();
	private static final BulkCycle bulk = new BulkCycle();
	private static final WithdrawalWait withdrawal = new WithdrawalWait();
	/**
	 * Suggestions that can be shown and clicked; selected indexes into this list, and an empty
	 * list means nothing is drawn.
	 */
	private static List<Suggestions.Suggestion> visible = List.of();
	/**
	 * Copies of the slots taken when visible was last computed; they are compared with the live
	 * menu to notice any change.
	 */
	private static List<ItemStack> observed = List.of();
	private static AbstractContainerScreen<?> screen;
	private static Object level;
	private static int selected;
	private static boolean dirty = true, filling;
	/**
	 * fillStarted is the tick a fill or withdrawal began and is used for the timeout in tick();
	 * beforeOutput is the locked output's inventory count just before a bulk craft click.
	 */
	private static long tick, fillStarted, beforeOutput;

	/**
	 * Incremented once per accepted full snapshot and passed to the state machines as a sequence
	 * number, so a reply can be told apart from one that arrived before the request.
	 */
	private static long snapshots;
	/**
	 * before holds the slots just before an automated click, original the grid at bulk start, and
	 * authoritative the last snapshot; an empty authoritative never matches these menus, whose
	 * slot lists are not empty.
	 */
	private static List<ItemStack> before = List.of(), original = List.of(), authoritative = List.of();
	private static ItemStack lockedOutput = ItemStack.EMPTY;
	private static RecipeHolder<CraftingRecipe> lockedRecipe;
	private static final FillClick fillClick = new FillClick();
	private static final ConfirmedFill<ItemStack> gridFill = new ConfirmedFill<>(InventorySafety::same);
	private static ItemStack authoritativeCarried = ItemStack.EMPTY;
	private static Suggestions.Suggestion fillSuggestion;
	private static ItemStack observedCarried = ItemStack.EMPTY;

	private CraftAheadClient() {}

	/**
	 * Returns null unless the screen and its menu are exactly the crafting or inventory classes
	 * (getClass excludes subclasses) and the menu is the player's open container.
	 */
	private static AbstractContainerScreen<?> currentScreen(Minecraft mc) {
		if (mc.player == null || mc.level == null || mc.getConnection() == null) return null;
		if (mc.screen == null || mc.screen.getClass() != CraftingScreen.class && mc.screen.getClass() != InventoryScreen.class)
			return null;
		AbstractContainerScreen<?> candidate = (AbstractContainerScreen<?>) mc.screen;
		AbstractContainerMenu menu = candidate.getMenu();
		return mc.player.containerMenu == menu && (menu.getClass() == CraftingMenu.class || menu.getClass() == InventoryMenu.class) ? candidate : null;
	}

	/**
	 * Each stack is copied, so later changes to live slots do not alter the saved list.
	 */
	private static List<ItemStack> copySlots(AbstractContainerMenu menu) {
		return menu.slots.stream().map(s -> s.getItem().copy()).toList();
	}

	/**
	 * Compares position by position with ItemStack.matches, so the same items in different slots
	 * count as different.
	 */
	private static boolean equal(List<ItemStack> a, List<ItemStack> b) {
		if (a.size() != b.size())
			return false;
		for (int i = 0; i < a.size(); i++) if (!ItemStack.matches(a.get(i), b.get(i))) return false;
		return true;
	}

	/**
	 * Every non-empty stack from either list must give the same InventorySafety.outputCount in
	 * both lists, so this compares per stack counts rather than slot by slot.
	 */
	private static boolean sameOwnership(List<ItemStack> a, List<ItemStack> b) {
		return Stream.concat(a.stream(), b.stream())
				.filter(s -> !s.isEmpty())
				.allMatch(s -> InventorySafety.outputCount(a, s) == InventorySafety.outputCount(b, s));
	}

	/**
	 * Returns false on a size mismatch, which is how an emptied expected list reads as "no fresh
	 * snapshot yet".
	 */
	private static boolean matchesMenu(List<ItemStack> expected, AbstractContainerMenu menu) {
		if (expected.size() != menu.slots.size()) return false;
		for (int i = 0; i < expected.size(); i++) {
			if (!ItemStack.matches(expected.get(i), menu.getSlot(i).getItem())) return false;
		}
		return true;
	}

	/**
	 * Automated clicks require an empty cursor, because a click while holding a stack would place
	 * or swap it.
	 */
	private static boolean interactionSafe() {
		Minecraft mc = Minecraft.getInstance();
		return mc.player != null && !mc.player.isSpectator() && screen != null && screen.getMenu().getCarried().isEmpty();
	}

	public static void tick() {
		tick++;
		Minecraft mc = Minecraft.getInstance();
		AbstractContainerScreen<?> now = currentScreen(mc);
		// A change of screen or level drops all automation, suggestions and stored contents; the
		// suggestion cache is invalidated only when the level itself changed.
		if (now != screen || level != mc.level) {
			stop(); visible = List.of(); observed = List.of(); dirty = true;
			if (level != mc.level) suggestions.invalidate();
			storage.clear();
			screen = now; level = mc.level;
		}
		if (screen == null) return;
		// Automation aborts after BulkCycle.TIMEOUT_TICKS ticks since fillStarted, or when
		// interaction becomes unsafe; the safety check is skipped while gridFill is active, since
		// its pickup steps can leave a stack on the cursor between clicks.
		if ((filling || fillClick.active()) && (tick - fillStarted > BulkCycle.TIMEOUT_TICKS || !gridFill.active() && !interactionSafe())) { stop(); dirty = true; }
		try {
			// The state machines run before suggestions are recomputed, so a step that ends
			// automation also re-enables suggestions in the same tick.
			tickWithdrawal();
			tickGridFill();
			tickFill();
			tickBulk();
			AbstractContainerMenu menu = screen.getMenu();
			// Storage is refreshed only on a crafting table with an empty result and no automation
			// running; update returning true marks the suggestions stale.
			if (screen.getClass() == CraftingScreen.class && !bulk.active() && !filling && !withdrawal.active()
					&& menu.getSlot(0).getItem().isEmpty() && storage.update(menu, tick, dirty || !matchesMenu(observed, menu) || !ItemStack.matches(observedCarried, menu.getCarried()))) {
				dirty = true;
			}
			if (dirty || !matchesMenu(observed, menu) || !ItemStack.matches(observedCarried, menu.getCarried())) {
				String keep = "";
				List<ItemStack> nowSlots = copySlots(menu);
				// The selection is kept only if the 3x3 grid (slots 1 to 9) is unchanged and the
				// slots plus cursor hold the same items; shuffling the inventory keeps the chosen
				// suggestion, while gaining or losing items resets it to the first.
				if (!visible.isEmpty() && observed.size() == nowSlots.size() && equal(observed.subList(1, 10), InventorySafety.grid(menu))) {
					List<ItemStack> oldOwned = new ArrayList<>(observed);
					oldOwned.add(observedCarried);
					List<ItemStack> nowOwned = new ArrayList<>(nowSlots);
					nowOwned.add(menu.getCarried());
					if (sameOwnership(oldOwned, nowOwned)) keep = visible.get(selected).id();
				}
				observed = nowSlots;
				observedCarried = menu.getCarried().copy();
				selected = 0; dirty = false;
				// Suggestions are computed only when idle on a crafting table with an empty result
				// slot; otherwise the list is emptied.
				visible = !bulk.active() && !filling && !withdrawal.active() && screen.getClass() == CraftingScreen.class && menu.getSlot(0).getItem().isEmpty()
						? suggestions.calculate(menu, storage) : List.of();
				// Restores the kept suggestion by id; when it is no longer offered, selected stays
				// at 0.
				for (int i = 0; i < visible.size(); i++) if (visible.get(i).id().equals(keep)) { selected = i; break; }
			}
		} catch (RuntimeException unsupported) { stop(); visible = List.of(); }
	}

	/**
	 * Looks up the crafting recipe that matches the current grid input; null when nothing matches.
	 */
	private static RecipeHolder<CraftingRecipe> currentRecipe(AbstractContainerMenu menu) {
		return Minecraft.getInstance().level.getRecipeManager()
				.getRecipeFor(RecipeType.CRAFTING, InventorySafety.input(menu), Minecraft.getInstance().level).orElse(null);
	}

	/**
	 * Accepts only plain shaped or shapeless recipes whose class and serializer are exactly the
	 * standard ones, whose ingredients are all plain Ingredient instances, and which are not
	 * special.
	 */
	private static boolean ordinary(RecipeHolder<CraftingRecipe> holder) {
		CraftingRecipe recipe = holder == null ? null : holder.value();
		return recipe != null && recipe.getIngredients().stream().allMatch(i -> i.getClass() == Ingredient.class)
				&& !recipe.isSpecial()
				&& (recipe.getClass() == ShapedRecipe.class && recipe.getSerializer() == RecipeSerializer.SHAPED_RECIPE
				|| recipe.getClass() == ShapelessRecipe.class && recipe.getSerializer() == RecipeSerializer.SHAPELESS_RECIPE);
	}

	/**
	 * Compares by recipe id; false when either side is null.
	 */
	private static boolean sameRecipe(RecipeHolder<CraftingRecipe> recipe) {
		return recipe != null && lockedRecipe != null && recipe.id().equals(lockedRecipe.id());
	}

	/**
	 * Any user action while automation runs aborts it, so the mod never clicks on top of the
	 * player.
	 */
	public static void manualAction() {
		if (bulk.active() || filling || fillClick.active() || withdrawal.active()) { stop(); dirty = true; }
	}

	/**
	 * Clears every operation and locked value but leaves visible and dirty to the caller.
	 */
	private static void stop() {
		withdrawal.cancel();
		bulk.stop(); gridFill.cancel(); filling = false; fillClick.cancel(); fillSuggestion = null; lockedRecipe = null; original = before = authoritative = List.of(); lockedOutput = ItemStack.EMPTY;
	}

	public static void recipesChanged() {
		suggestions.invalidate(); visible = List.of(); dirty = true; stop();
	}

	/**
	 * Snapshots for another container or screen are ignored. A running grid fill consumes the
	 * snapshot first; otherwise a stack on the cursor is treated as a manual action, a withdrawal
	 * just waits, and bulk and fill-click get the new sequence number.
	 */
	public static void fullSnapshot(int containerId, List<ItemStack> items, ItemStack carried) {
		if (screen == null || currentScreen(Minecraft.getInstance()) != screen || screen.getMenu().containerId != containerId) return;
		snapshots++; authoritative = items.stream().map(ItemStack::copy).toList(); authoritativeCarried = carried.copy();
		if (gridFill.active()) { gridFill.snapshot(values(authoritative), value(carried), snapshots); return; }
		if (!carried.isEmpty()) { manualAction(); return; }
		if (withdrawal.active()) return;
		bulk.snapshot(snapshots, tick);
		if (filling || fillClick.active()) { fillClick.snapshot(snapshots); filling = false; dirty = true; }
	}

	/**
	 * Recipe knowledge changed: a bulk run stops if the locked recipe left the recipe book, since
	 * refills place it through the book.
	 */
	public static void knowledgeChanged() {
		visible = List.of(); dirty = true;
		if (fillClick.active() || withdrawal.active()) stop();
		if (bulk.active() && !Minecraft.getInstance().player.getRecipeBook().contains(lockedRecipe)) stop();
	}

	/**
	 * Container id -1 with a stack on the cursor outside a grid fill counts as a manual action;
	 * ids -2 and 0 mark suggestions stale just like the open menu's own id.
	 */
	public static void slotUpdate(int containerId) {
		if (!gridFill.active() && containerId == -1 && screen != null && !screen.getMenu().getCarried().isEmpty()) manualAction();
		if (screen != null && (containerId == screen.getMenu().containerId || containerId == -2 || containerId == 0)) dirty = true;
	}

	// A click outside any slot makes the server resend the full container contents.
	private static void requestSnapshot() {
		sendClick(-1, ClickType.PICKUP);
	}

	private static void sendClick(int slot, ClickType type) { sendClick(slot, 0, type); }

	/**
	 * Sends the raw packet with state id -1 and no predicted slot changes, so the local menu
	 * changes only when the server replies.
	 */
	private static void sendClick(int slot, int button, ClickType type) {
		Minecraft.getInstance().getConnection().send(new ServerboundContainerClickPacket(screen.getMenu().containerId, -1, slot, button, type, ItemStack.EMPTY, new Int2ObjectOpenHashMap<>()));
	}

	/**
	 * Recipe-book placement is followed by a snapshot request, so the result comes back as a full
	 * snapshot the state machines can compare.
	 */
	private static void place(RecipeHolder<CraftingRecipe> recipe, boolean all) {
		Minecraft.getInstance().gameMode.handlePlaceRecipe(screen.getMenu().containerId, recipe, all);
		requestSnapshot();
	}

	/**
	 * Checks the latest snapshot against the menu and the locked recipe, reports safety and
	 * progress to bulk.tick, and then sends whatever click the new phase needs.
	 */
	private static void tickBulk() {
		if (!bulk.active()) return;
		AbstractContainerMenu menu = screen.getMenu();
		// Any phase other than READY or NEED_REFILL is waiting for the server's answer to a click.
		boolean waiting = bulk.phase() != BulkCycle.Phase.READY && bulk.phase() != BulkCycle.Phase.NEED_REFILL;
		boolean complete = matchesMenu(authoritative, menu);
		ItemStack result = menu.getSlot(0).getItem();
		boolean resultPresent = !result.isEmpty();
		boolean safe = interactionSafe();
		boolean progressed = false;
		if (complete) {
			RecipeHolder<CraftingRecipe> recipe = resultPresent ? currentRecipe(menu) : null;
			// A present result must come from the locked recipe, equal the locked output, and come
			// from a grid of the same variants as at start; an empty result is allowed.
			safe &= !resultPresent || sameRecipe(recipe) && ItemStack.matches(result, lockedOutput) && InventorySafety.variantsMatch(InventorySafety.grid(menu), original);
			// The first snapshot must equal the slots captured at start, so nothing moved between
			// locking and the first click.
			if (bulk.phase() == BulkCycle.Phase.WAIT_INITIAL) safe &= equal(before, authoritative);
			// A craft counts as progress only if the grid changed and the output count rose; for
			// example 12 sticks before and 16 after the quick move is progress.
			if (bulk.phase() == BulkCycle.Phase.WAIT_CRAFT) progressed = !equal(before.subList(1, 1 + original.size()), InventorySafety.grid(menu)) && InventorySafety.outputCount(InventorySafety.inventory(menu), lockedOutput) > beforeOutput;
			// A refill counts as progress when the grid changed and a result is present again.
			if (bulk.phase() == BulkCycle.Phase.WAIT_REFILL) progressed = !equal(before.subList(1, 1 + original.size()), InventorySafety.grid(menu)) && resultPresent;
		}
		// Outside the waiting phases, acting without a snapshot that matches the menu is unsafe.
		if (!waiting && !complete) safe = false;
		bulk.tick(tick, safe, resultPresent && complete, progressed);
		if (!bulk.active()) { stop(); dirty = true; return; }
		if (bulk.phase() == BulkCycle.Phase.READY) {
			// Re-checks the recipe and room for the output right before each craft click, because
			// the inventory may have filled since the last one.
			if (!sameRecipe(currentRecipe(menu)) || !InventorySafety.canQuickMove(menu, lockedRecipe.value(), lockedOutput)) { stop(); dirty = true; return; }
			before = copySlots(menu); beforeOutput = InventorySafety.outputCount(InventorySafety.inventory(menu), lockedOutput); authoritative = List.of();
			bulk.craftSent(tick, snapshots);
			sendClick(0, ClickType.QUICK_MOVE);
		} else if (bulk.phase() == BulkCycle.Phase.NEED_REFILL) {
			// Refilling stops in creative mode when the grid still holds items, when the recipe is
			// no longer in the book, or when the original grid cannot be placed again.
			if (Minecraft.getInstance().player.isCreative() && InventorySafety.grid(menu).stream().anyMatch(s -> !s.isEmpty())
					|| !Minecraft.getInstance().player.getRecipeBook().contains(lockedRecipe)
					|| !InventorySafety.canPlaceAll(menu, lockedRecipe.value(), original)) {
				stop(); dirty = true; return;
			}
			before = copySlots(menu); authoritative = List.of(); bulk.refillSent(tick, snapshots);
			// Passing true asks the recipe book to place as many sets as possible.
			place(lockedRecipe, true);
		}
	}

	/**
	 * Locks the current recipe, output and grid only for an ordinary recipe whose result fits by
	 * quick move, then requests a snapshot that the initial wait phase compares with before.
	 */
	private static boolean startBulk() {
		if (!interactionSafe() || filling) return false;
		AbstractContainerMenu menu = screen.getMenu();
		RecipeHolder<CraftingRecipe> recipe = currentRecipe(menu);
		if (!ordinary(recipe)) return false;
		ItemStack result = menu.getSlot(0).getItem();
		if (result.isEmpty() || !InventorySafety.canQuickMove(menu, recipe.value(), result)) return false;
		lockedRecipe = recipe; lockedOutput = result.copy(); original = InventorySafety.grid(menu);
		before = copySlots(menu); authoritative = List.of(); bulk.start(tick, snapshots);
		visible = List.of(); dirty = true; requestSnapshot();
		return true;
	}

	/**
	 * Milliseconds from the monotonic nanoTime clock, used to time the second click of a double
	 * click.
	 */
	private static long milliseconds() { return System.nanoTime() / 1_000_000L; }

	public static void mousePress(int button, double x, double y) {
		// Anything other than an accepted second left click on the result slot aborts automation.
		if (bulk.active() || button != 0 || !hover(x, y) || !fillClick.acceptsSecond(milliseconds())) manualAction();
	}

	private static InventoryRoom.Stack<ItemStack> value(ItemStack item) {
		// Empty stacks become a null item; the limit is capped at 64, so a 16-stack item keeps 16
		// and a 64-stack item keeps 64.
		return new InventoryRoom.Stack<>(item.isEmpty() ? null : item.copy(), item.getCount(), Math.min(64, item.getMaxStackSize()));
	}

	private static List<InventoryRoom.Stack<ItemStack>> values(List<ItemStack> items) { return items.stream().map(CraftAheadClient::value).toList(); }

	/**
	 * The recipe book is used only outside creative mode, for a non-special known recipe, when the
	 * grid can be emptied back and the book's item choices match the suggestion's plan; any
	 * exception means falling back to manual clicks.
	 */
	private static boolean useRecipeBook(Suggestions.Suggestion suggestion) {
		if (Minecraft.getInstance().player.isCreative() || suggestion.recipe().isSpecial()
				|| !Minecraft.getInstance().player.getRecipeBook().contains(suggestion.holder())) return false;
		try {
			AbstractContainerMenu menu = screen.getMenu();
			List<ItemStack> choices = InventorySafety.choices(menu, suggestion.recipe(), suggestion.plan(), true, false, false);
			return choices != null && InventorySafety.canReturnGrid(menu) && InventorySafety.variantsMatch(choices, suggestion.plan());
		} catch (RuntimeException unsupported) { return false; }
	}

	/**
	 * Each grid-fill step is sent only after a snapshot matches both the slots and the cursor; the
	 * plan then waits again, and when it is done fillClick receives the current sequence number.
	 */
	private static void tickGridFill() {
		ContainerFillPlan.Step<ItemStack> step = gridFill.next(tick, snapshots);
		if (gridFill.failed()) { stop(); dirty = true; return; }
		if (step != null) {
			if (!matchesMenu(authoritative, screen.getMenu()) || !ItemStack.matches(authoritativeCarried, screen.getMenu().getCarried())) { stop(); dirty = true; return; }
			authoritative = List.of();
			sendClick(step.slot(), step.button(), step.quickMove() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
		} else if (gridFill.done()) { gridFill.cancel(); filling = false; dirty = true; fillClick.snapshot(snapshots); }
	}

	/**
	 * Runs once fillClick is ready, then clears the fill state whether or not it clicks.
	 */
	private static void tickFill() {
		fillClick.expire(milliseconds());
		if (!fillClick.ready()) return;
		AbstractContainerMenu menu = screen.getMenu();
		boolean valid = interactionSafe() && matchesMenu(authoritative, menu) && fillSuggestion != null
				&& currentRecipe(menu) != null && currentRecipe(menu).id().equals(fillSuggestion.holder().id())
				&& ItemStack.matches(menu.getSlot(0).getItem(), fillSuggestion.output())
				&& InventorySafety.grid(menu).stream().filter(s -> !s.isEmpty()).allMatch(s -> s.getCount() == 1)
				&& InventorySafety.canQuickMove(menu, fillSuggestion.recipe(), fillSuggestion.output());
		fillClick.cancel(); fillSuggestion = null; filling = false; dirty = true;
		if (valid) sendClick(0, ClickType.QUICK_MOVE);
	}

	private static boolean gridVisible() {
		// With the recipe book open on a screen narrower than 379, the grid counts as hidden and
		// no ghost or hover applies.
		return screen != null && (!(screen instanceof CraftingScreen crafting) || screen.width >= 379 || !crafting.getRecipeBookComponent().isVisible())
				&& (!(screen instanceof InventoryScreen inventory) || screen.width >= 379 || !inventory.getRecipeBookComponent().isVisible());
	}

	private static boolean hover(double x, double y) {
		if (!gridVisible()) return false;
		ScreenCoordinates pos = (ScreenCoordinates) screen;
		Slot slot = screen.getMenu().getSlot(0);
		int left = pos.craftahead$getLeft() + slot.x, top = pos.craftahead$getTop() + slot.y;
		// Half-open bounds cover exactly the 16 by 16 pixels of the result slot.
		return x >= left && x < left + 16 && y >= top && y < top + 16;
	}

	private static boolean ghost() {
		// Ghosts show only while the menu and cursor still equal what the suggestions were
		// computed from, so stale suggestions are never drawn.
		return screen != null && screen == currentScreen(Minecraft.getInstance()) && screen.getClass() == CraftingScreen.class
				&& !visible.isEmpty() && !bulk.active() && !filling && !withdrawal.active() && gridVisible() && screen.getMenu().getSlot(0).getItem().isEmpty()
				&& matchesMenu(observed, screen.getMenu()) && ItemStack.matches(observedCarried, screen.getMenu().getCarried());
	}

	public static boolean click(AbstractContainerScreen<?> source, double x, double y, int button) {
		if (source != currentScreen(Minecraft.getInstance())) return false;
		// Refreshes state first so the checks below see the current menu; returning true consumes
		// the click.
		tick();
		if (button != 0 || !hover(x, y)) { manualAction(); return false; }
		// Without the chord held, an accepted second click completes a pending double click and
		// nothing else happens.
		if (!chord() && fillClick.second(milliseconds())) return true;
		// With the chord held over a present result, a bulk run starts; the click is consumed even
		// when starting fails.
		if (!screen.getMenu().getSlot(0).getItem().isEmpty() && chord()) {
			try { startBulk(); } catch (RuntimeException unsupported) { stop(); }
			return true;
		}
		if (!ghost()) return false;
		Suggestions.Suggestion suggestion = visible.get(selected);
		try {
			if (!interactionSafe()) return true;
			if (!suggestion.craftable()) {
				// An uncraftable suggestion is acted on only when every missing item is stored and
				// transfer is available; otherwise the click is consumed and ignored.
				if (suggestion.unavailable().isEmpty() && !suggestion.stored().isEmpty() && StorageTransfer.available()) {
					// The returned token ties the later withdrawalResult reply to this request.
					long token = withdrawal.start(screen.getMenu().containerId, suggestion.id(), tick, snapshots);
					fillStarted = tick;
					fillClick.start(milliseconds(), snapshots); authoritative = List.of(); visible = List.of(); dirty = true;
					if (!StorageTransfer.send(token, screen.getMenu(), suggestion)) { stop(); dirty = true; }
				}
				return true;
			}
			startFill(suggestion);
		} catch (RuntimeException unsupported) {
			stop();
			dirty = true;
		}
		return true;
	}

	private static void startFill(Suggestions.Suggestion suggestion) {
		// A direct fill plan is built from slot copies, with empty plan entries as null.
		Optional<ContainerFillPlan.Plan<ItemStack>> plan = ContainerFillPlan.create(values(copySlots(screen.getMenu())),
				suggestion.plan().stream().map(item -> item.isEmpty() ? null : item.copy()).toList(), InventorySafety::same);
		boolean book = useRecipeBook(suggestion);
		if (!book && plan.isEmpty()) { stop(); dirty = true; return; }
		filling = true; fillStarted = tick; visible = List.of(); dirty = true; fillSuggestion = suggestion;
		// If a first click is already pending, as after a withdrawal, the fill joins it instead of
		// starting a new double-click window.
		if (fillClick.active()) fillClick.awaitFill(snapshots); else fillClick.start(milliseconds(), snapshots);
		authoritative = List.of();
		// Passing false places a single set through the recipe book; otherwise the planned clicks
		// start after a snapshot request.
		if (book) place(suggestion.holder(), false);
		else { gridFill.start(plan.orElseThrow(), tick, snapshots); requestSnapshot(); }
	}

	public static void withdrawalResult(long token, int menu, boolean accepted) {
		withdrawal.reply(token, menu, accepted); dirty = true;
	}

	/**
	 * Once the withdrawn items have arrived, storage is refreshed and suggestions are recomputed
	 * for that one recipe id; filling continues only if exactly one craftable candidate results.
	 */
	private static void tickWithdrawal() {
		if (withdrawal.failed()) { stop(); dirty = true; return; }
		if (!withdrawal.active()) return;
		AbstractContainerMenu menu = screen.getMenu();
		if (!withdrawal.ready(menu.containerId, tick, snapshots)) { if (withdrawal.failed()) { stop(); dirty = true; } return; }
		String recipe = withdrawal.recipe();
		withdrawal.cancel(); dirty = true;
		if (!interactionSafe() || !matchesMenu(authoritative, menu) || !ItemStack.matches(authoritativeCarried, menu.getCarried()) || !menu.getSlot(0).getItem().isEmpty()) { stop(); return; }
		storage.update(menu, tick, true);
		List<Suggestions.Suggestion> candidates = suggestions.calculate(menu, storage, recipe);
		if (candidates.size() == 1 && candidates.get(0).craftable()) startFill(candidates.get(0));
		else stop();
	}

	public static boolean scroll(double x, double y, double delta) {
		// Any scroll first aborts automation; the wheel cycles suggestions only while the ghost is
		// shown under the pointer.
		manualAction();
		if (delta == 0 || !ghost() || !hover(x, y)) return false;
		selected = SuggestionRanking.cycle(selected, visible.size(), delta); return true;
	}

	/**
	 * True when either the left or the right variant of a key is held.
	 */
	private static boolean key(int left, int right) {
		long window = Minecraft.getInstance().getWindow().getWindow();
		return GLFW.glfwGetKey(window, left) == GLFW.GLFW_PRESS || GLFW.glfwGetKey(window, right) == GLFW.GLFW_PRESS;
	}

	public static boolean chord() { return key(GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_RIGHT_CONTROL) && key(GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_KEY_RIGHT_ALT) && key(GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_RIGHT_SHIFT); }

	/**
	 * Draws the output and any empty grid slot's ghost, tinted 2 for unavailable, 1 for stored and
	 * 0 otherwise; returns true only when the tooltip was drawn.
	 */
	public static boolean draw(AbstractContainerScreen<?> source, GuiGraphics graphics, int mouseX, int mouseY) {
		if (source != screen || !ghost()) return false;
		ScreenCoordinates pos = (ScreenCoordinates) screen;
		Slot slot = screen.getMenu().getSlot(0);
		int x = pos.craftahead$getLeft() + slot.x, y = pos.craftahead$getTop() + slot.y;
		ItemStack output = visible.get(selected).output();
		renderGhost(graphics, output, x, y, 0);
		List<ItemStack> ghosts = visible.get(selected).ghosts();
		for (int i = 0; i < ghosts.size(); i++) {
			Slot input = screen.getMenu().getSlot(i + 1);
			if (input.getItem().isEmpty() && !ghosts.get(i).isEmpty()) {
				renderGhost(graphics, ghosts.get(i), pos.craftahead$getLeft() + input.x, pos.craftahead$getTop() + input.y,
						visible.get(selected).unavailable().contains(i) ? 2 : visible.get(selected).stored().contains(i) ? 1 : 0);
			}
		}
		if (!hover(mouseX, mouseY)) return false;
		List<Component> tooltip = new ArrayList<>();
		tooltip.add(output.getHoverName());
		tooltip.add(Component.translatable("craftahead.suggested").withStyle(ChatFormatting.GRAY));
		if (visible.size() > 1) tooltip.add(Component.translatable("craftahead.cycle").withStyle(ChatFormatting.GRAY));
		if (visible.get(selected).craftable()) {
			tooltip.add(Component.translatable("craftahead.fill").withStyle(ChatFormatting.GRAY));
			tooltip.add(Component.translatable("craftahead.double").withStyle(ChatFormatting.GRAY));
		} else {
			if (!visible.get(selected).stored().isEmpty()) tooltip.add(Component.translatable("craftahead.stored", String.join(", ", visible.get(selected).storageNames())).withStyle(ChatFormatting.GOLD));
			if (!visible.get(selected).stored().isEmpty() && visible.get(selected).unavailable().isEmpty()) tooltip.add(Component.translatable(StorageTransfer.available() ? "craftahead.withdraw" : "craftahead.withdraw_manual").withStyle(ChatFormatting.GRAY));
			if (StorageTransfer.available() && !visible.get(selected).stored().isEmpty() && visible.get(selected).unavailable().isEmpty()) tooltip.add(Component.translatable("craftahead.double").withStyle(ChatFormatting.GRAY));
			if (!visible.get(selected).unavailable().isEmpty()) tooltip.add(Component.translatable("craftahead.missing").withStyle(ChatFormatting.RED));
		}
		if (visible.get(selected).moved() > 0) tooltip.add(Component.translatable("craftahead.rearrange").withStyle(ChatFormatting.GRAY));
		if (!screen.getMenu().getCarried().isEmpty()) tooltip.add(Component.translatable("craftahead.cursor").withStyle(ChatFormatting.GRAY));
		graphics.renderTooltip(Minecraft.getInstance().font, tooltip, Optional.empty(), mouseX, mouseY);
		return true;
	}

	private static void renderGhost(GuiGraphics graphics, ItemStack item, int x, int y, int availability) {
		// The item is drawn at reduced alpha and the colour reset, then a tinted square is filled
		// at z 200 so it sits above the item.
		graphics.setColor(1f, 1f, 1f, .45f); graphics.renderFakeItem(item, x, y); graphics.flush(); graphics.setColor(1f, 1f, 1f, 1f);
		graphics.pose().pushPose(); graphics.pose().translate(0, 0, 200);
		graphics.fill(x, y, x + 16, y + 16, availability == 2 ? 0x77903030 : availability == 1 ? 0x77766025 : 0x66909090);
		graphics.pose().popPose();
	}

	public static void addBulkHint(ItemStack stack, List<Component> tooltip) {
		if (screen != currentScreen(Minecraft.getInstance()) || screen == null || screen.getMenu().getSlot(0).getItem().isEmpty() || !ItemStack.matches(stack, screen.getMenu().getSlot(0).getItem())) return;
		// The hint appears when any one modifier is held, even though bulk crafting needs all
		// three.
		if (key(GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_RIGHT_CONTROL) || key(GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_KEY_RIGHT_ALT) || key(GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_RIGHT_SHIFT)) {
			tooltip.add(Component.translatable("craftahead.bulk").withStyle(ChatFormatting.GRAY));
		}
	}
}
