// Stand-in for Minecraft's ServerboundPlaceRecipePacket: fill the grid from the recipe book, once or as often as possible.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;

public record ServerboundPlaceRecipePacket(int containerId, ResourceLocation recipe, boolean useMaxItems) implements Packet {}
