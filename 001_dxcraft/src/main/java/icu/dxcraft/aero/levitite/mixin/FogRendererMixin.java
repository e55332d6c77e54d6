/*
 * Copies fog parameters from calls to the targeted method into LevititeRenderer before that method
 * runs, without changing what the method itself does.
 */
package icu.dxcraft.aero.levitite.mixin;

import icu.dxcraft.aero.levitite.LevititeRenderer;

import java.nio.ByteBuffer;

import net.minecraft.class_758;

import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Captures fog state from {@link class_758} so the custom Levitite terrain pass can use it. */
@Mixin(class_758.class)
abstract class FogRendererMixin {
    @Inject(method = "method_71110", at = @At("HEAD"))
    private void dxaero$captureFog(
            ByteBuffer buffer, int offset, Vector4f snapshot, float start, float end, float environmentalStart,
            float renderDistanceStart, float farPlaneDistance, float cloudDistance, CallbackInfo ci) {
        // Only the colour snapshot and the four start and end distances are forwarded, while the
        // buffer, offset, far-plane and cloud distances are ignored. The capture runs on every
        // call, so the stored fog always matches the latest call.
        LevititeRenderer.captureFog(snapshot, start, end, environmentalStart, renderDistanceStart);
    }
}
