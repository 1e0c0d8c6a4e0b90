// Stand-in for Minecraft's ClientboundRecipePacket: recipes added to or removed from the player's recipe book.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;

public record ClientboundRecipePacket(boolean add, List<ResourceLocation> recipes) implements Packet {}
