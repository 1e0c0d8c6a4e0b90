// Stand-in for Curios' CuriosApi: each player's curio slots by name (set on the server; standin.Host sends the client copies).
package top.theillusivec4.curios.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class CuriosApi {
    public static final Map<Player, Map<String, List<ItemStack>>> SLOTS = new WeakHashMap<>();

    private CuriosApi() {}

    public static Optional<Inventory> getCuriosInventory(Player player) {
        Map<String, Slot> curios = new HashMap<>();
        SLOTS.getOrDefault(player, Map.of()).forEach((name, stacks) -> curios.put(name, new Slot(stacks)));
        return Optional.of(new Inventory(curios));
    }

    public record Inventory(Map<String, Slot> curios) {
        public Map<String, Slot> getCurios() { return curios; }
    }

    public record Slot(List<ItemStack> stacks) {
        public Stacks getStacks() { return new Stacks(stacks); }
    }

    public record Stacks(List<ItemStack> stacks) {
        public int getSlots() { return stacks.size(); }
        public ItemStack getStackInSlot(int slot) { return stacks.get(slot); }
    }
}
