// Stand-in for Traveler's Backpack's AttachmentUtils: the backpack each player wears (set on the server; standin.Host sends the client a copy).
package com.tiviacz.travelersbackpack.capability;

import java.util.Map;
import java.util.WeakHashMap;

import com.tiviacz.travelersbackpack.inventory.BackpackWrapper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class AttachmentUtils {
    public static final Map<Player, ItemStack> WORN = new WeakHashMap<>();

    private AttachmentUtils() {}

    public static ItemStack getWearingBackpack(Player player) { return WORN.getOrDefault(player, ItemStack.EMPTY); }

    public static BackpackWrapper getBackpackWrapper(Player player) { return BackpackWrapper.fromStack(getWearingBackpack(player)); }
}
