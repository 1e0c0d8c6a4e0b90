// Stand-in for Minecraft's ClientboundContainerSetContentPacket: the full contents of a menu and the carried stack.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public class ClientboundContainerSetContentPacket implements Packet {
    private final int containerId, stateId;
    private final List<ItemStack> items;
    private final ItemStack carriedItem;

    public ClientboundContainerSetContentPacket(int containerId, int stateId, List<ItemStack> items, ItemStack carriedItem) {
        this.containerId = containerId;
        this.stateId = stateId;
        // The stacks are shared; Minecraft's constructor copies each stack and the carried one.
        this.items = List.copyOf(items);
        this.carriedItem = carriedItem;
    }

    public int getContainerId() { return containerId; }
    public int getStateId() { return stateId; }
    public List<ItemStack> getItems() { return items; }
    public ItemStack getCarriedItem() { return carriedItem; }
}
