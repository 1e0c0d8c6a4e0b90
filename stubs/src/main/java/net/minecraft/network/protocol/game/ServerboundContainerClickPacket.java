// Stand-in for Minecraft's ServerboundContainerClickPacket: a click in the open menu, with the state id the client knew.
package net.minecraft.network.protocol.game;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;

public record ServerboundContainerClickPacket(int containerId, int stateId, int slotNum, int buttonNum, ClickType clickType,
        ItemStack carriedItem, Int2ObjectMap<ItemStack> changedSlots) implements Packet {}
