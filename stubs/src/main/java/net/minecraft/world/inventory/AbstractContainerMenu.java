// Stand-in for Minecraft's AbstractContainerMenu: slots, the carried stack, the state id, clicks and their sync to the client.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;
    private int stateId;
    /** Server side: what the client was last sent, and where packets for it go. */
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private ItemStack remoteCarried = ItemStack.EMPTY;
    public Consumer<Packet> sink = packet -> {};

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    public Slot getSlot(int index) { return slots.get(index); }
    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack stack) { carried = stack; }
    public int getStateId() { return stateId; }

    public int incrementStateId() {
        stateId = stateId + 1 & 32767;
        return stateId;
    }

    /**
     * Only checks that the player is alive; in Minecraft this method is abstract and each menu
     * decides, a crafting table's menu also checking the block and the player's distance to it.
     */
    public boolean stillValid(Player player) { return player.isAlive(); }

    /** Called after any change of the slots; crafting menus recompute their result. */
    public void slotsChanged() {}

    /** The player leaves the menu. */
    public void removed(Player player) {}

    /** Moves a stack out of a slot that the player shift-clicked. */
    protected abstract void quickMove(Player player, int index);

    // Client side: the server's packets are the only thing that changes a client menu.
    public void initializeContents(int stateId, List<ItemStack> items, ItemStack carried) {
        for (int i = 0; i < items.size(); i++) slots.get(i).set(items.get(i).copy());
        this.carried = carried.copy();
        this.stateId = stateId;
    }

    public void setItem(int slot, int stateId, ItemStack stack) {
        slots.get(slot).set(stack.copy());
        this.stateId = stateId;
    }

    // Server side.
    public void broadcastChanges() {
        // Recomputes the crafting result before every sync; Minecraft's broadcastChanges does not,
        // since its grid container calls slotsChanged whenever a grid slot changes.
        slotsChanged();
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (!ItemStack.matches(now, remoteSlots.get(i))) {
                remoteSlots.set(i, now.copy());
                sink.accept(new ClientboundContainerSetSlotPacket(containerId, incrementStateId(), i, now.copy()));
            }
        }
        if (!ItemStack.matches(carried, remoteCarried)) {
            remoteCarried = carried.copy();
            sink.accept(new ClientboundContainerSetSlotPacket(-1, incrementStateId(), -1, carried.copy()));
        }
    }

    public void broadcastFullState() {
        slotsChanged();
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < slots.size(); i++) {
            remoteSlots.set(i, slots.get(i).getItem().copy());
            items.add(slots.get(i).getItem().copy());
        }
        remoteCarried = carried.copy();
        sink.accept(new ClientboundContainerSetContentPacket(containerId, incrementStateId(), items, carried.copy()));
    }

    public void clicked(int slotId, int button, ClickType type, Player player) {
        // Clicks outside the slots do nothing here, while in Minecraft a pickup click at -999
        // drops the carried stack.
        if (slotId < 0 || slotId >= slots.size()) return;
        if (type == ClickType.QUICK_MOVE) quickMove(player, slotId);
        else pickup(slots.get(slotId), button, player);
        slotsChanged();
    }

    private void pickup(Slot slot, int button, Player player) {
        ItemStack here = slot.getItem();
        if (slot instanceof ResultSlot result) {
            if (here.isEmpty()) return;
            if (carried.isEmpty()) carried = here.copy();
            else if (ItemStack.isSameItemSameComponents(carried, here) && carried.getCount() + here.getCount() <= carried.getMaxStackSize())
                carried.grow(here.getCount());
            else return;
            result.onTake(player);
        } else if (carried.isEmpty()) {
            if (here.isEmpty()) return;
            carried = here.split(button == 0 ? here.getCount() : (here.getCount() + 1) / 2);
            slot.set(here.isEmpty() ? ItemStack.EMPTY : here);
        } else if (here.isEmpty() || ItemStack.isSameItemSameComponents(here, carried)) {
            // Any item may go into any slot at full stack size here; Minecraft's slots refuse
            // items they may not hold and cap some, an armor slot taking one piece of armor.
            int moved = Math.min(button == 0 ? carried.getCount() : 1, carried.getMaxStackSize() - here.getCount());
            if (moved <= 0) return;
            ItemStack placed = carried.split(moved);
            placed.grow(here.getCount());
            slot.set(placed);
            if (carried.isEmpty()) carried = ItemStack.EMPTY;
        } else {
            slot.set(carried);
            carried = here;
        }
    }

    /** Tops up matching stacks in slots start to end-1 in ascending order, then fills empty ones. */
    protected void moveItemStackTo(ItemStack stack, int start, int end) {
        for (int i = start; i < end && !stack.isEmpty(); i++) {
            ItemStack here = slots.get(i).getItem();
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                int moved = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                if (moved > 0) {
                    here.grow(moved);
                    stack.shrink(moved);
                    slots.get(i).setChanged();
                }
            }
        }
        for (int i = start; i < end && !stack.isEmpty(); i++) {
            if (slots.get(i).getItem().isEmpty()) slots.get(i).set(stack.split(stack.getMaxStackSize()));
        }
    }

    /** How many of this stack's item slots start to end-1 can still take. */
    protected int room(ItemStack stack, int start, int end) {
        int room = 0;
        for (int i = start; i < end; i++) {
            ItemStack here = slots.get(i).getItem();
            if (here.isEmpty()) room += stack.getMaxStackSize();
            else if (ItemStack.isSameItemSameComponents(here, stack)) room += Math.max(0, here.getMaxStackSize() - here.getCount());
        }
        return room;
    }
}
