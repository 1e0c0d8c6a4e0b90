// Stand-in for Minecraft's LocalPlayer: the client's copy of the player, changed only by the server's packets.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer() { super(null); }
}
