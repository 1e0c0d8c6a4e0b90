// Stand-in for Sophisticated Backpacks' BackpackItem: a backpack item; its storage_uuid names its contents in BackpackStorage (components registered with the item).
package net.p3pp3rf1y.sophisticatedbackpacks.backpack;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public class BackpackItem extends Item {
    public static final DataComponentType<UUID> STORAGE_UUID = uuid("storage_uuid"), LINKED_STORAGE_ENDPOINT = uuid("linked_storage_endpoint");

    public BackpackItem(int maxStackSize, int maxDamage, Item craftingRemainder, Set<TagKey<Item>> tags) {
        super(maxStackSize, maxDamage, craftingRemainder, tags);
    }

    private static DataComponentType<UUID> uuid(String name) {
        return BuiltInRegistries.DATA_COMPONENT_TYPE.register(ResourceLocation.fromNamespaceAndPath("sophisticatedcore", name),
                new DataComponentType<>(new StreamCodec<>() {
                    @Override public UUID decode(RegistryFriendlyByteBuf buffer) { return buffer.readUUID(); }
                    @Override public void encode(RegistryFriendlyByteBuf buffer, UUID id) { buffer.writeUUID(id); }
                }));
    }
}
