/*
 * Collects the stacks a player holds, turns the storage inside recognised carriers into a flat
 * list of `Slot` reader/writer pairs, and is used by `StoragePull` as the withdrawal source.
 * Carriers come from inventory slots, grid slots 1–9 of the open menu, and stacks found by
 * `equipped`. Shulker boxes are read and written through their `CONTAINER` data component.
 * Backpack classes are reached by reflection through `StorageReflection.call`, and class lookups
 * are cached in `CLASSES`. A failure on one carrier is reported through
 * `StoragePull.sourceFailure`, and the scan moves on to the next carrier.
 */
package dev.telverio.craftahead.server;

import dev.telverio.craftahead.storage.StorageReflection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.ShulkerBoxBlock;

final class StorageAccess {
    private static final String SOPHISTICATED =
            "net.p3pp3rf1y.sophisticatedbackpacks.";
    private static final String TRAVELER =
            "com.tiviacz.travelersbackpack.";

    /**
     * One storage position. `read` yields that position's current stack and `write` replaces it.
     * The position's index in the list returned by `slots` is the source slot number `StoragePull`
     * uses.
     */
    record Slot(Supplier<ItemStack> read, Consumer<ItemStack> write) {}

    /**
     * Caches each class-name lookup, including a failed one stored as an empty `Optional`, so an
     * absent class is looked up once.
     */
    private static final Map<String, Optional<Class<?>>> CLASSES = new HashMap<>();

    private StorageAccess() {}

    static List<Slot> slots(ServerPlayer player) {
        List<ItemStack> owned = new ArrayList<>();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            owned.add(player.getInventory().getItem(i));
        }
        // Slots 1–9 are the grid slots when the open menu is a `CraftingMenu`. `StoragePull`
        // checks that the menu is one before calling here, so a carrier placed in the grid is
        // scanned too.
        for (int i = 1; i <= 9; i++) {
            owned.add(player.containerMenu.getSlot(i).getItem());
        }
        owned.addAll(equipped(player));
        // Identity-based, so a stack object reached from two places (for example the main
        // inventory and `equipped`) is scanned once, while equal but distinct stacks are still
        // scanned separately.
        Set<ItemStack> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        // Storage UUIDs already listed; a second backpack stack pointing at the same storage adds
        // no duplicate slots.
        Set<UUID> uuids = new HashSet<>();
        List<Slot> result = new ArrayList<>();
        for (ItemStack carrier : owned) {
            // Stops taking new carriers once 8192 slots have been collected.
            if (result.size() >= 8192) {
                break;
            }
            // Only non-empty carriers with a count of exactly 1 are opened.
            if (carrier.isEmpty() || carrier.getCount() != 1 || !seen.add(carrier)) {
                continue;
            }
            try {
                if (carrier.getItem() instanceof BlockItem block &&
                        block.getBlock() instanceof ShulkerBoxBlock) {
                    // A shulker box without a `CONTAINER` component contributes no slots.
                    if (carrier.get(DataComponents.CONTAINER) == null) {
                        continue;
                    }
                    // Each of the 27 slots decodes the contents fresh on every read. A write
                    // rebuilds all 27 stacks, replaces one, and stores a new component. For
                    // example, writing slot 5 reads the full list, sets index 5 to a copy of the
                    // value, and replaces the carrier's contents.
                    for (int i = 0; i < 27; i++) {
                        int slot = i;
                        result.add(new Slot(
                                () -> shulkerItems(carrier).get(slot).copy(),
                                value -> {
                                    NonNullList<ItemStack> items = shulkerItems(carrier);
                                    items.set(slot, value.copy());
                                    carrier.set(DataComponents.CONTAINER,
                                            ItemContainerContents.fromItems(items));
                                }));
                    }
                } else if (is(TRAVELER + "items.TravelersBackpackItem", carrier.getItem())) {
                    if (component(carrier, "travelersbackpack:backpack_container") == null) {
                        continue;
                    }
                    // When the carrier is the very stack object the player wears, the wrapper
                    // comes from the player's attachment. Any other backpack gets a wrapper built
                    // from its stack.
                    Object wearing = call(type(TRAVELER + "capability.AttachmentUtils"),
                            "getWearingBackpack", player);
                    Object wrapper = wearing == carrier ? call(
                            type(TRAVELER + "capability.AttachmentUtils"),
                            "getBackpackWrapper", player) : call(
                                    type(TRAVELER + "inventory.BackpackWrapper"),
                                    "fromStack", carrier);
                    // `false` selects the plain handler path: at most 256 slots, accessed through
                    // `getStackInSlot` and `setStackInSlot`.
                    addHandler(result, call(wrapper, "getStorage"), false);
                } else if (is(SOPHISTICATED + "backpack.BackpackItem", carrier.getItem()) &&
                        component(carrier, "sophisticatedcore:linked_storage_endpoint") == null) {
                    // A backpack is only reached here when it has no linked-storage endpoint, and
                    // it must also carry a UUID not seen earlier in this scan.
                    Object value = component(carrier, "sophisticatedcore:storage_uuid");
                    if (value instanceof UUID uuid && uuids.add(uuid)) {
                        Object wrapper = call(
                                type(SOPHISTICATED + "backpack.wrapper.BackpackWrapper"),
                                "fromStack", carrier);
                        addHandler(result, call(wrapper, "getInventoryHandler"), true);
                    }
                }
            } catch (RuntimeException | LinkageError unsupported) {
                // The failure is logged through the throttled refusal log, and the scan continues
                // with the next carrier.
                StoragePull.sourceFailure(player, unsupported);
            }
        }
        return result;
    }

    /**
     * Validates a reflected handler and appends one `Slot` per usable position. The slot count
     * must be an `Integer` within 0–256, or 0–4096 for the `sophisticated` path. That path also
     * requires the handler's exact class to be in `PHYSICAL_HANDLERS`, and each slot to be
     * accessible and belong to the default inventory part.
     */
    private static void addHandler(List<Slot> result, Object handler,
                                   boolean sophisticated) {
        if (handler == null) {
            return;
        }
        Object count = call(handler, "getSlots");
        if (!(count instanceof Integer size) || size < 0 ||
                size > (sophisticated ? 4096 : 256)) {
            return;
        }
        if (sophisticated &&
                !PHYSICAL_HANDLERS.contains(handler.getClass().getName())) {
            return;
        }
        // The 8192 cap is rechecked per slot, so a large handler stops adding slots once the
        // shared limit is hit.
        for (int i = 0; i < size && result.size() < 8192; i++) {
            int slot = i;
            if (sophisticated) {
                if (!Boolean.TRUE.equals(call(handler, "isSlotAccessible", slot))) {
                    continue;
                }
                Object part = call(call(handler, "getInventoryPartitioner"),
                        "getPartBySlot", slot);
                if (part == null || !part.getClass().getName().equals(
                        "net.p3pp3rf1y.sophisticatedcore.inventory.IInventoryPartHandler$Default")) {
                    continue;
                }
            }
            String read = sophisticated ? "getSlotStack" : "getStackInSlot";
            String write = sophisticated ? "setSlotStack" : "setStackInSlot";
            // Probes the slot once while building the list; a slot whose read does not return an
            // `ItemStack` is left out.
            if (!(call(handler, read, slot) instanceof ItemStack)) {
                continue;
            }
            result.add(new Slot(
                    () -> ((ItemStack) call(handler, read, slot)).copy(),
                    value -> call(handler, write, slot, value.copy())));
        }
    }

    /**
     * Compared against `getClass().getName()`, so only these exact classes pass, not subclasses.
     */
    private static final Set<String> PHYSICAL_HANDLERS = Set.of(
            "net.p3pp3rf1y.sophisticatedcore.inventory.InventoryHandler",
            "net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackInventoryHandler");

    /**
     * Always returns a fresh 27-slot list, all empty when the component is missing, so callers can
     * index 0–26 without checking.
     */
    private static NonNullList<ItemStack> shulkerItems(ItemStack carrier) {
        NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
        ItemContainerContents contents = carrier.get(DataComponents.CONTAINER);
        if (contents != null) {
            contents.copyInto(items);
        }
        return items;
    }

    /**
     * Looks a data component up by id and returns `null` when no such type is registered, so a
     * component from an absent mod reads as missing.
     */
    private static Object component(ItemStack stack, String name) {
        DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(
                ResourceLocation.parse(name));
        return type == null ? null : stack.get(type);
    }

    /**
     * Gathers the worn backpack stack and every stack in the player's Curios slots. Each source
     * has its own try block, so a failure in one still leaves the other's stacks, and failures
     * here are dropped silently.
     */
    private static List<ItemStack> equipped(ServerPlayer player) {
        List<ItemStack> result = new ArrayList<>();
        try {
            Object traveler = call(
                    type(TRAVELER + "capability.AttachmentUtils"),
                    "getWearingBackpack", player);
            if (traveler instanceof ItemStack stack) {
                result.add(stack);
            }
        } catch (RuntimeException | LinkageError ignored) {}
        try {
            Object resolved = call(type("top.theillusivec4.curios.api.CuriosApi"),
                    "getCuriosInventory", player);
            if (resolved instanceof Optional<?> optional && optional.isPresent()) {
                Object value = call(optional.get(), "getCurios");
                if (value instanceof Map<?, ?> map) {
                    for (Object entry : map.values()) {
                        Object inventory = call(entry, "getStacks");
                        Object size = call(inventory, "getSlots");
                        // A Curios entry reporting a slot count that is not an `Integer` in 0–256
                        // is skipped entirely.
                        if (!(size instanceof Integer count)
                                || count < 0 || count > 256) {
                            continue;
                        }
                        for (int i = 0; i < count; i++) {
                            Object item = call(inventory, "getStackInSlot", i);
                            if (item instanceof ItemStack stack) {
                                result.add(stack);
                            }
                        }
                    }
                }
            }
        } catch (RuntimeException | LinkageError ignored) {}
        return result;
    }

    /**
     * Returns `null` when the class cannot be found or fails to link.
     */
    private static Class<?> type(String name) {
        return CLASSES.computeIfAbsent(name, key -> {
            try {
                return Optional.of(Class.forName(key));
            } catch (ClassNotFoundException | LinkageError absent) {
                return Optional.empty();
            }
        }).orElse(null);
    }

    private static boolean is(String name, Object item) {
        Class<?> type = type(name);
        return type != null && type.isInstance(item);
    }

    private static Object call(Object target, String name, Object... arguments) {
        return StorageReflection.call(target, name, arguments);
    }

}
