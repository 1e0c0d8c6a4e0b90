/*
 * Checks the byte form of StorageNetwork.Request: write refuses a grid of other than nine stacks,
 * read refuses leftover bytes, and an exact round trip keeps the token, menu, revision, recipe and
 * the nine sticks.
 */
package dev.telverio.craftahead.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;
import java.util.List;

import io.netty.buffer.Unpooled;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.World;

class StorageNetworkTest {
    private static final ResourceLocation PICKAXE = ResourceLocation.parse("minecraft:wooden_pickaxe");

    @Test
    void requestRefusesAGridOfOtherThanNineStacksAndTrailingBytes() {
        List<ItemStack> nine = Collections.nCopies(9, new ItemStack(World.item("minecraft:stick")));
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), new RegistryAccess() {});
        // Building a Request with eight grid stacks succeeds; only write throws.
        StorageNetwork.Request eight = new StorageNetwork.Request(1, 2, 3, PICKAXE, nine.subList(0, 8), nine);
        assertThrows(IllegalArgumentException.class, () -> eight.write(buffer));

        // Each case gets its own buffer, so nothing from an earlier write reaches a later read.
        RegistryFriendlyByteBuf again = new RegistryFriendlyByteBuf(Unpooled.buffer(), new RegistryAccess() {});
        new StorageNetwork.Request(7, 2, 3, PICKAXE, nine, nine).write(again);
        // One boolean past a complete request must make read throw.
        again.writeBoolean(true);
        assertThrows(IllegalArgumentException.class, () -> StorageNetwork.Request.read(again));

        RegistryFriendlyByteBuf exact = new RegistryFriendlyByteBuf(Unpooled.buffer(), new RegistryAccess() {});
        new StorageNetwork.Request(7, 2, 3, PICKAXE, nine, nine).write(exact);
        StorageNetwork.Request read = StorageNetwork.Request.read(exact);
        // 7L keeps the expected token a Long so the lists can be equal; the last entry counts the
        // grid stacks of the stick item and expects all nine.
        assertEquals(List.of(7L, 2, 3, PICKAXE, "9 minecraft:stick"), List.of(read.token(), read.menu(), read.revision(), read.recipe(),
                read.grid().stream().filter(s -> s.getItem() == World.item("minecraft:stick")).count() + " minecraft:stick"));
    }
}
