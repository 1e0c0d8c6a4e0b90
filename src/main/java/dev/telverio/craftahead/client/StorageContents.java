/*
 * Client-side cache of the items held inside container items the player has: shulker boxes and two
 * backpack classes looked up by reflection. update scans the player inventory, carried stack, grid
 * and equipped stacks, at most once per 10 ticks unless the inventory changed. It rebuilds the
 * stores and their display names and reports whether either differs from before. type, call and
 * component do all reflective access, and any failure only drops that stack or step. Each poll may
 * also ask the server for one backpack's contents, chosen by StorageRequests.
 */
package dev.telverio.craftahead.client;

import dev.telverio.craftahead.logic.IngredientSupply;
import dev.telverio.craftahead.logic.StorageRequests;
import dev.telverio.craftahead.logic.StoredSupply;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.neoforged.neoforge.network.PacketDistributor;

final class StorageContents {
    /**
     * These are package prefixes that get joined with class names for reflective lookups.
     */
    private static final String SOPHISTICATED =
            "net.p3pp3rf1y.sophisticatedbackpacks.";
    private static final String TRAVELER = "com.tiviacz.travelersbackpack.";

    /**
     * This caches Class.forName results, misses included as empty, so a class that is not present
     * is looked up only once.
     */
    private final Map<String, Optional<Class<?>>> classes = new HashMap<>();
    private final StorageRequests requests = new StorageRequests();

    /**
     * This is the last published snapshot. It is replaced whole, never changed in place.
     */
    private List<StoredSupply.Store<ItemStack>> stores = List.of();
    /**
     * Store ids are mapped to the hover name of the item that held them.
     */
    private Map<String, String> names = Map.of();
    private long nextPoll;

    List<StoredSupply.Store<ItemStack>> stores() {
        return stores;
    }

    /**
     * Ids are sorted and mapped to labels, with unknown ids dropped and repeated labels kept once.
     * For example, two stores both named after the same box item appear once.
     */
    List<String> names(Set<String> sources) {
        return sources.stream().sorted().map(names::get)
                .filter(Objects::nonNull).distinct().toList();
    }

    void clear() {
        stores = List.of();
        names = Map.of();
        requests.clear();
        // Zero forces the next update to poll.
        nextPoll = 0;
    }

    /**
     * This returns true only when the stores or their labels differ from the previous poll.
     */
    boolean update(AbstractContainerMenu menu, long tick, boolean inventoryChanged) {
        if (!inventoryChanged && tick < nextPoll) {
            return false;
        }
        nextPoll = tick + 10;

        Minecraft mc = Minecraft.getInstance();
        List<ItemStack> owned = new ArrayList<>();
        // Live stacks are read from every Inventory slot, then the carried stack, then copies of
        // the grid, then the equipped stacks.
        for (int i = 0; i < mc.player.getInventory().getContainerSize(); i++) {
            owned.add(mc.player.getInventory().getItem(i));
        }
        owned.add(menu.getCarried());
        owned.addAll(InventorySafety.grid(menu));

        // Count each stack object only once, even if it is reachable from several slots.
        Set<ItemStack> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        List<ItemStack> equipped = equipped(mc.player);
        List<StoredSupply.Store<ItemStack>> result = new ArrayList<>();
        Map<String, String> labels = new HashMap<>();
        Set<UUID> uuids = new HashSet<>();
        owned.addAll(equipped);
        // The id uses the index in this combined list, so the same box gets a different id if it
        // moves.
        for (int i = 0; i < owned.size(); i++) {
            ItemStack stack = owned.get(i);
            // Only single items are inspected, and each stack object only once.
            if (stack.isEmpty() || stack.getCount() != 1 || !seen.add(stack)) {
                continue;
            }
            try {
                String id = "slot:" + i;
                List<ItemStack> items = List.of();
                if (stack.getItem() instanceof BlockItem block
                        && block.getBlock() instanceof ShulkerBoxBlock) {
                    // Shulker boxes keep their contents in the container component.
                    ItemContainerContents contents = stack.get(DataComponents.CONTAINER);
                    if (contents != null) {
                        items = contents.stream().filter(s -> !s.isEmpty())
                                .map(ItemStack::copy).toList();
                    }
                } else if (instance(TRAVELER + "items.TravelersBackpackItem",
                        stack.getItem())) {
                    // This backpack stores its container as a component; it is only read here.
                    Object contents = component(stack,
                            "travelersbackpack:backpack_container");
                    Object value = call(contents, "getItems");
                    // Lists over 256 entries are ignored and leave the store empty.
                    if (value instanceof List<?> list && list.size() <= 256) {
                        List<ItemStack> copied = new ArrayList<>();
                        for (Object item : list) {
                            if (item instanceof ItemStack actual
                                    && !actual.isEmpty()) {
                                copied.add(actual.copy());
                            }
                        }
                        items = List.copyOf(copied);
                    }
                } else if (instance(SOPHISTICATED + "backpack.BackpackItem",
                        stack.getItem())) {
                    // Stacks with a linked storage endpoint are skipped entirely.
                    if (component(stack, "sophisticatedcore:linked_storage_endpoint")
                            != null) {
                        continue;
                    }
                    Object value = component(stack, "sophisticatedcore:storage_uuid");
                    // Repeated UUIDs are skipped here, and the set of UUIDs seen is also handed to
                    // requests.next.
                    if (value instanceof UUID uuid && uuids.add(uuid)) {
                        id = "sophisticated:" + uuid;
                        // A Class target makes call invoke the static get with no receiver.
                        Object storage = call(type(SOPHISTICATED + "backpack.BackpackStorage"), "get");
                        Object saved = call(storage, "getBackpackContents", uuid);
                        if (saved instanceof Optional<?> optional
                                && optional.orElse(null) instanceof CompoundTag contents) {
                            items = parse(contents.getCompound("inventory"), 4096);
                        }
                    }
                }
                // Containers that are empty or could not be read produce neither a store nor a
                // label.
                if (!items.isEmpty()) {
                    result.add(new StoredSupply.Store<>(id,
                            items.stream().map(s -> new IngredientSupply.Stack<>(s, s.getCount())).toList()));
                    labels.put(id, stack.getHoverName().getString());
                }
            } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
                // Container inspection is optional and mod-version-specific.
            }
        }

        // requests.next either returns one UUID to ask the server about or returns null.
        UUID request = requests.next(uuids, tick);
        if (request != null) {
            try {
                query(request);
            } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
                // Requesting backpack contents is optional.
            }
        }

        // The change is measured against the old fields before they are replaced.
        boolean changed = !same(stores, result) || !names.equals(labels);
        stores = List.copyOf(result);
        names = Map.copyOf(labels);
        return changed;
    }

    /**
     * The payload is built through its UUID constructor and sent only when the connection has a
     * channel for its type.
     */
    private void query(UUID uuid) throws ReflectiveOperationException {
        Class<?> message = type(SOPHISTICATED +
                "network.RequestBackpackInventoryContentsPayload");
        if (message == null) {
            return;
        }
        Object packet = message.getConstructor(UUID.class).newInstance(uuid);
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (packet instanceof CustomPacketPayload payload
                && connection != null && connection.hasChannel(payload.type())) {
            PacketDistributor.sendToServer(payload);
        }
    }

    private static Object component(ItemStack stack, String name) {
        // This returns null when no component type is registered under the name or the stack does
        // not have that component.
        DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE
                .get(ResourceLocation.parse(name));
        return type == null ? null : stack.get(type);
    }

    /**
     * This collects the worn backpack and every curio slot stack. An exception partway through
     * keeps whatever was collected before it.
     */
    private List<ItemStack> equipped(Object player) {
        List<ItemStack> result = new ArrayList<>();
        try {
            Object traveler = call(type(TRAVELER + "capability.AttachmentUtils"),
                    "getWearingBackpack", player);
            if (traveler instanceof ItemStack stack) {
                result.add(stack);
            }
            Object curios = call(type("top.theillusivec4.curios.api.CuriosApi"),
                    "getCuriosInventory", player);
            // Either an Optional or an object with a resolve method is accepted.
            Object resolved = curios instanceof Optional ? curios : call(curios, "resolve");
            if (resolved instanceof Optional<?> optional && optional.isPresent()) {
                Object handlers = call(optional.get(), "getCurios");
                if (handlers instanceof Map<?, ?> map) {
                    for (Object entry : map.values()) {
                        Object inventory = call(entry, "getStacks");
                        Object size = call(inventory, "getSlots");
                        // Skip handlers reporting an implausible slot count.
                        if (size instanceof Integer count && count >= 0 && count <= 256) {
                            for (int i = 0; i < count; i++) {
                                Object value = call(inventory, "getStackInSlot", i);
                                if (value instanceof ItemStack stack) {
                                    result.add(stack);
                                }
                            }
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            // The optional providers may be absent or incompatible.
        }
        return result;
    }

    /**
     * This returns nothing on any invalid entry rather than a partial list. Each entry is parsed
     * from a copy with count 1, and the stored count is applied afterwards. Entries with a count
     * of 0 or less are skipped.
     */
    private static List<ItemStack> parse(CompoundTag inventory, int limit) {
        ListTag list = inventory.getList("Items", Tag.TAG_COMPOUND);
        // Refuse oversized lists and entries with missing, out-of-range or duplicate slots.
        if (list.size() > limit) {
            return List.of();
        }
        Set<Integer> slots = new HashSet<>();
        List<ItemStack> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            if (!entry.contains("Slot", Tag.TAG_ANY_NUMERIC)) {
                return List.of();
            }
            int slot = entry.getInt("Slot");
            if (slot < 0 || slot >= limit || !slots.add(slot)) {
                return List.of();
            }
            CompoundTag copy = entry.copy();
            int count = copy.getInt("count");
            if (count > 0) {
                copy.putInt("count", 1);
                ItemStack item = ItemStack.parseOptional(
                        Minecraft.getInstance().level.registryAccess(), copy);
                if (!item.isEmpty()) {
                    item.setCount(count);
                    result.add(item);
                }
            }
        }
        return List.copyOf(result);
    }

    private Class<?> type(String name) {
        // computeIfAbsent with an Optional records misses too, so a missing class is not retried.
        return classes.computeIfAbsent(name, key -> {
            try {
                return Optional.of(Class.forName(key));
            } catch (ClassNotFoundException | LinkageError ignored) {
                return Optional.empty();
            }
        }).orElse(null);
    }

    private boolean instance(String name, Object value) {
        Class<?> type = type(name);
        return type != null && type.isInstance(value);
    }

    /**
     * This invokes the first public method with the given name and number of arguments whose
     * parameters accept the arguments; an int parameter accepts an Integer. A Class target is
     * called statically, and a null target or no match gives null.
     */
    private static Object call(Object target, String name, Object... args)
            throws ReflectiveOperationException {
        if (target == null) {
            return null;
        }
        Class<?> type = target instanceof Class<?> cls ? cls : target.getClass();
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                boolean match = true;
                for (int i = 0; i < args.length; i++) {
                    Class<?> parameter = method.getParameterTypes()[i];
                    if (!parameter.isInstance(args[i])
                            && !(parameter == int.class && args[i] instanceof Integer)) {
                        match = false;
                    }
                }
                if (match) {
                    return method.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        return null;
    }

    /**
     * The comparison depends on order. Ids must be equal and items must match one by one, counts
     * and components included.
     */
    private static boolean same(List<StoredSupply.Store<ItemStack>> a,
                                List<StoredSupply.Store<ItemStack>> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            StoredSupply.Store<ItemStack> left = a.get(i);
            StoredSupply.Store<ItemStack> right = b.get(i);
            if (!left.id().equals(right.id()) || left.items().size() != right.items().size()) {
                return false;
            }
            for (int j = 0; j < left.items().size(); j++) {
                if (!ItemStack.matches(left.items().get(j).value(),
                        right.items().get(j).value())) {
                    return false;
                }
            }
        }
        return true;
    }
}
