/*
 * Hooks the end of the player-connect method so StorageNetwork.hello is called for every joining
 * player.
 */
package dev.telverio.craftahead.mixin;

import dev.telverio.craftahead.network.StorageNetwork;

import net.minecraft.class_2535;
import net.minecraft.class_3222;
import net.minecraft.class_3324;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Whenever a player joins, advertise storage-access support. */
@Mixin(class_3324.class)
public abstract class StorageJoinMixin {

    /**
     * TAIL placement means hello runs only after the rest of the connect method has already set
     * the player up.
     */
    @Inject(method = "onPlayerConnect", at = @At("TAIL"))
    private void craftahead$storageSupport(class_2535 connection, class_3222 player, CallbackInfo ci) {
        StorageNetwork.hello(player);
    }
}
