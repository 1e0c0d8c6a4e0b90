// Stand-in for Minecraft's ClientLevel: the client's level, whose recipes come from the server.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(RegistryAccess access) { super(new RecipeManager(), access); }
}
