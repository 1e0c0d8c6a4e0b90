/*
 * Hooks every container screen so CraftAheadClient can draw its overlay, take mouse clicks, see
 * manual slot clicks and add a hint to the result-slot tooltip. A click CraftAheadClient handles
 * sets a flag, and the next left release then stops there, so the screen never gets an unmatched
 * release.
 */
package dev.telverio.craftahead.mixin;

import dev.telverio.craftahead.client.CraftAheadClient;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractContainerScreen.class)
public abstract class ContainerScreenMixin {
	/**
	 * Set when CraftAheadClient takes a press, and cleared by the next left-button release.
	 */
	@Unique private boolean craftahead$consumeRelease;

	@Inject(method = "renderTooltip", at = @At("HEAD"), cancellable = true)
	private void craftahead$render(GuiGraphics graphics, int mouseX, int mouseY, CallbackInfo ci) {
		// When draw returns true, the vanilla tooltip is skipped for this frame, so it cannot draw
		// over the overlay.
		if (CraftAheadClient.draw((AbstractContainerScreen<?>) (Object) this, graphics, mouseX, mouseY)) {
			ci.cancel();
		}
	}

	@Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
	private void craftahead$click(double x, double y, int button, CallbackInfoReturnable<Boolean> cir) {
		if (CraftAheadClient.click((AbstractContainerScreen<?>) (Object) this, x, y, button)) {
			// Returning true stops the screen from handling the press as a slot click.
			craftahead$consumeRelease = true;
			cir.setReturnValue(true);
		}
	}

	@Inject(method = "mouseReleased", at = @At("HEAD"), cancellable = true)
	private void craftahead$release(double x, double y, int button, CallbackInfoReturnable<Boolean> cir) {
		// Swallow the release belonging to a click that was handled above.
		if (button == 0 && craftahead$consumeRelease) {
			craftahead$consumeRelease = false;
			cir.setReturnValue(true);
		}
	}

	/**
	 * Runs before vanilla handles any slot click, so CraftAheadClient learns of each manual
	 * action, including ones made outside its overlay.
	 */
	@Inject(method = "slotClicked", at = @At("HEAD"))
	private void craftahead$manual(CallbackInfo ci) {
		CraftAheadClient.manualAction();
	}

	@Inject(method = "getTooltipFromContainerItem", at = @At("RETURN"), cancellable = true)
	private void craftahead$hint(ItemStack stack, CallbackInfoReturnable<List<Component>> cir) {
		// The copy is built from the returned list, so the hint can be added without changing that
		// list.
		List<Component> tooltip = new ArrayList<>(cir.getReturnValue());
		// The cast works because ScreenCoordinates is mixed into the same screen class.
		Slot hovered = ((ScreenCoordinates) this).craftahead$getHovered();
		// Slot 0 is the result slot.
		if (hovered != null && hovered.index == 0) {
			CraftAheadClient.addBulkHint(stack, tooltip);
		}
		cir.setReturnValue(tooltip);
	}
}
