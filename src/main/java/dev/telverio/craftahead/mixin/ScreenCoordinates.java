/*
 * Reads the screen's protected left and top offsets and its hovered slot, once a screen is cast to
 * this interface.
 */
package dev.telverio.craftahead.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractContainerScreen.class)
public interface ScreenCoordinates {
	@Accessor("leftPos") int craftahead$getLeft();
	@Accessor("topPos") int craftahead$getTop();
	@Accessor("hoveredSlot") Slot craftahead$getHovered();
}
