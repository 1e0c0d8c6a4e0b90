// Stand-in for Minecraft's ShulkerBoxBlock: its item keeps contents in the container component.
package net.minecraft.world.level.block;

public class ShulkerBoxBlock extends Block {}
