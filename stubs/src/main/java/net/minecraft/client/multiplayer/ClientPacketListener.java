// Stand-in for Minecraft's ClientPacketListener: sends the client's packets and applies the server's to the client's menus, recipes and recipe book.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundRecipePacket;
import net.minecraft.network.protocol.game.ClientboundUpdateRecipesPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ClientPacketListener {
    private final Consumer<Packet> toServer;
    private final Predicate<ResourceLocation> channels;

    public ClientPacketListener(Consumer<Packet> toServer, Predicate<ResourceLocation> channels) {
        this.toServer = toServer;
        this.channels = channels;
    }

    public void send(Packet packet) { toServer.accept(packet); }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return channels.test(type.id()); }

    public void handle(Packet packet) {
        if (packet instanceof ClientboundContainerSetContentPacket content) handleContainerContent(content);
        else if (packet instanceof ClientboundContainerSetSlotPacket slot) handleContainerSetSlot(slot);
        else if (packet instanceof ClientboundUpdateRecipesPacket recipes) handleUpdateRecipes(recipes);
        else if (packet instanceof ClientboundRecipePacket book) handleAddOrRemoveRecipes(book);
    }

    private static AbstractContainerMenu menu(int containerId) {
        Minecraft mc = Minecraft.getInstance();
        return containerId == 0 ? mc.player.inventoryMenu : mc.player.containerMenu.containerId == containerId ? mc.player.containerMenu : null;
    }

    public void handleContainerContent(ClientboundContainerSetContentPacket packet) {
        AbstractContainerMenu menu = menu(packet.getContainerId());
        if (menu != null) menu.initializeContents(packet.getStateId(), packet.getItems(), packet.getCarriedItem());
    }

    public void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {
        AbstractContainerMenu menu = menu(packet.getContainerId());
        // Minecraft treats container id -2 as a direct player inventory slot; here such a packet
        // reaches only a menu whose id is -2.
        if (packet.getContainerId() == -1) Minecraft.getInstance().player.containerMenu.setCarried(packet.getItem().copy());
        else if (menu != null) menu.setItem(packet.getSlot(), packet.getStateId(), packet.getItem());
    }

    public void handleUpdateRecipes(ClientboundUpdateRecipesPacket packet) {
        // Only the recipe manager is replaced; Minecraft also rebuilds the recipe book's
        // collections from the new recipes.
        Minecraft.getInstance().level.getRecipeManager().replaceRecipes(packet.getRecipes());
    }

    public void handleAddOrRemoveRecipes(ClientboundRecipePacket packet) {
        for (ResourceLocation id : packet.recipes()) {
            if (packet.add()) Minecraft.getInstance().player.getRecipeBook().add(id);
            else Minecraft.getInstance().player.getRecipeBook().remove(id);
        }
    }
}
