// Stand-in for Minecraft's Packet: what one side of the game sends the other.
package net.minecraft.network.protocol;

public interface Packet {}
