/*
 * Checks each custom payload at the start of this connection handler's payload method; payloads
 * whose id equals StorageNetwork.ID go, with the handler's player, to StorageNetwork.receive
 * instead of the normal path.
 */
package dev.telverio.craftahead.mixin;

import dev.telverio.craftahead.network.StorageNetwork;

import net.minecraft.class_2600;
import net.minecraft.class_2792;
import net.minecraft.class_2817;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts payloads on the storage channel, hands them to {@link StorageNetwork#receive}
 * on the server thread and keeps vanilla from handling them.
 */
@Mixin(class_3244.class)
public abstract class ServerStorageMixin {

    @Shadow
    public class_3222 field_14140;

    @Inject(method = "onCustomPayload", at = @At("HEAD"), cancellable = true)
    private void craftahead$storage(class_2817 packet, CallbackInfo ci) {
        // Payloads on any other channel return here untouched, so their vanilla handling still
        // runs.
        if (!packet.method_36169().equals(StorageNetwork.ID)) return;
        // This must run before receive, since the class comment says receive is reached on the
        // server thread.
        class_2600.method_11073(packet, (class_2792) (Object) this, field_14140.method_51469());
        StorageNetwork.receive(packet, field_14140);
        ci.cancel();
    }
}
