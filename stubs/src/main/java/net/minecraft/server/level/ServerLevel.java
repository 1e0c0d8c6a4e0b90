// Stand-in for Minecraft's ServerLevel: the integrated server's level with its game time.
package net.minecraft.server.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private long gameTime;

    public ServerLevel(RecipeManager recipes, RegistryAccess access) { super(recipes, access); }

    public long getGameTime() { return gameTime; }
    public void tick() { gameTime++; }
}
