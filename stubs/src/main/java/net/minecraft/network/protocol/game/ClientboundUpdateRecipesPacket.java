// Stand-in for Minecraft's ClientboundUpdateRecipesPacket: the server's recipes, sent on joining.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.crafting.RecipeHolder;

public record ClientboundUpdateRecipesPacket(List<RecipeHolder<?>> getRecipes) implements Packet {}
