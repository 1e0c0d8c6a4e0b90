/*
 * Forwards container and recipe packets to CraftAheadClient after the client has applied them.
 * Full content packets pass the container id, every item and the carried stack. Single-slot
 * packets pass only the container id. Recipe-list and recipe-knowledge updates are passed on as
 * plain change signals.
 */
package dev.telverio.craftahead.mixin;

import dev.telverio.craftahead.client.CraftAheadClient;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientPacketListener.class)
public abstract class PacketListenerMixin {
	@Inject(method = "handleContainerContent", at = @At("TAIL"))
	private void craftahead$content(ClientboundContainerSetContentPacket packet, CallbackInfo ci) {
		// The injection point is the end of the handler, so the menu already holds the new
		// contents when fullSnapshot runs.
		CraftAheadClient.fullSnapshot(
			packet.getContainerId(),
			packet.getItems(),
			packet.getCarriedItem());
	}

	@Inject(method = "handleContainerSetSlot", at = @At("TAIL"))
	private void craftahead$slot(ClientboundContainerSetSlotPacket packet, CallbackInfo ci) {
		// Only the container id is passed, so this hook marks that a slot changed but does not
		// give the item.
		CraftAheadClient.slotUpdate(packet.getContainerId());
	}

	@Inject(method = "handleUpdateRecipes", at = @At("TAIL"))
	private void craftahead$recipes(CallbackInfo ci) {
		CraftAheadClient.recipesChanged();
	}

	@Inject(method = "handleAddOrRemoveRecipes", at = @At("TAIL"))
	private void craftahead$knowledge(CallbackInfo ci) {
		CraftAheadClient.knowledgeChanged();
	}
}
