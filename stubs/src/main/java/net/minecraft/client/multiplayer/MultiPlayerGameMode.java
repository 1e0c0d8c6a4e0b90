// Stand-in for Minecraft's MultiPlayerGameMode: turns the player's clicks and recipe book use into packets.
package net.minecraft.client.multiplayer;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundPlaceRecipePacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.crafting.RecipeHolder;

public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(ClientPacketListener connection) { this.connection = connection; }

    public void handlePlaceRecipe(int containerId, RecipeHolder<?> recipe, boolean all) {
        connection.send(new ServerboundPlaceRecipePacket(containerId, recipe.id(), all));
    }

    /**
     * Minecraft first applies the click to the client's menu and sends the slots that changed;
     * this stub applies nothing and sends an empty map.
     */
    public void handleInventoryMouseClick(int containerId, int slot, int button, ClickType type, Player player) {
        connection.send(new ServerboundContainerClickPacket(containerId, player.containerMenu.getStateId(), slot, button, type,
                player.containerMenu.getCarried().copy(), new Int2ObjectOpenHashMap<>()));
    }
}
