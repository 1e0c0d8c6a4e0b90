// Stand-in for Minecraft's ItemStack: an item, a count and components, with the network codec.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    /** Count (0 for empty), item id, number of components, then each component's type id and value. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override public ItemStack decode(RegistryFriendlyByteBuf buffer) {
            int count = buffer.readVarInt();
            if (count <= 0) return EMPTY;
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.byId(buffer.readVarInt()), count);
            for (int n = buffer.readVarInt(); n > 0; n--) {
                DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.byId(buffer.readVarInt());
                stack.components.put(type, type.streamCodec().decode(buffer));
            }
            return stack;
        }

        @Override public void encode(RegistryFriendlyByteBuf buffer, ItemStack stack) {
            buffer.writeVarInt(stack.getCount());
            if (stack.isEmpty()) return;
            buffer.writeVarInt(BuiltInRegistries.ITEM.getId(stack.item));
            buffer.writeVarInt(stack.components.size());
            stack.components.forEach((type, value) -> {
                buffer.writeVarInt(BuiltInRegistries.DATA_COMPONENT_TYPE.getId(type));
                write(buffer, type, value);
            });
        }
    };

    private final Item item; // null only for EMPTY
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    private static <T> void write(RegistryFriendlyByteBuf buffer, DataComponentType<T> type, Object value) {
        type.streamCodec().encode(buffer, (T) value);
    }

    /** Reads {id, count}; components are not read. An unknown id gives EMPTY. */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id"))), tag.getInt("count"));
        return stack.isEmpty() ? EMPTY : stack;
    }

    public boolean isEmpty() { return item == null || count <= 0; }
    /** Null for an empty stack. */
    public Item getItem() { return isEmpty() ? null : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void grow(int amount) { count += amount; }
    public void shrink(int amount) { count -= amount; }
    /** Takes up to amount items off this stack into a new stack. */
    public ItemStack split(int amount) {
        ItemStack taken = copyWithCount(Math.min(amount, getCount()));
        shrink(taken.getCount());
        return taken;
    }

    public ItemStack copy() { return copyWithCount(count); }
    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public int getMaxStackSize() { return isEmpty() ? 64 : item.maxStackSize; }
    public int getMaxDamage() { return isEmpty() ? 0 : item.maxDamage; }
    /**
     * Looks only at the item's durability; Minecraft also needs a damage component and counts an
     * unbreakable stack as not damageable.
     */
    public boolean isDamageableItem() { return getMaxDamage() > 0; }
    public boolean isDamaged() { return isDamageableItem() && getDamageValue() > 0; }

    /**
     * Unclamped here; Minecraft clamps the damage to between 0 and the max damage.
     */
    public int getDamageValue() {
        Integer damage = get(DataComponents.DAMAGE);
        return damage == null ? 0 : damage;
    }

    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    /** Null removes the component. Returns the previous value. */
    public <T> T set(DataComponentType<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public DataComponentPatch getComponentsPatch() { return new DataComponentPatch(Map.copyOf(components)); }
    public boolean is(TagKey<Item> tag) { return !isEmpty() && item.tags.contains(tag); }

    /**
     * Ignores any custom name, which Minecraft's hover name shows first.
     */
    public Component getHoverName() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(getItem());
        return Component.translatable((item instanceof BlockItem ? "block." : "item.") + id.getNamespace() + "." + id.getPath());
    }

    /** Same item, components and count; two empty stacks match. */
    public static boolean matches(ItemStack a, ItemStack b) {
        return isSameItemSameComponents(a, b) && a.getCount() == b.getCount();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && (a.isEmpty() || a.components.equals(b.components));
    }

    @Override public String toString() {
        if (isEmpty()) return "0 empty";
        return count + " " + BuiltInRegistries.ITEM.getKey(item) + (components.isEmpty() ? "" : " " + getComponentsPatch());
    }
}
