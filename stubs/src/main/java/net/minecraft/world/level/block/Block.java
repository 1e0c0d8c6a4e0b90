// Stand-in for Minecraft's Block: what a BlockItem places.
package net.minecraft.world.level.block;

public class Block {}
