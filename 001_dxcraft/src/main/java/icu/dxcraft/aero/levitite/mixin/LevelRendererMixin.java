/*
 * Hooks the start of a method that takes three section coordinates and a flag, and passes the
 * coordinates to LevititeClient on every call while dropping the flag. A priority of 500, below
 * Mixin's default of 1000, sets this mixin's order relative to others on the same class.
 */
package icu.dxcraft.aero.levitite.mixin;

import icu.dxcraft.aero.levitite.LevititeClient;

import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Forwards terrain sections marked dirty by Minecraft to {@link LevititeClient}. */
@Mixin(value = class_761.class, priority = 500)
abstract class LevelRendererMixin {
    @Inject(method = "method_3295(IIIZ)V", at = @At("HEAD"))
    private void dxaero$levititeDirty(int x, int y, int z, boolean prioritize, CallbackInfo ci) {
        LevititeClient.sectionDirty(x, y, z);
    }
}
