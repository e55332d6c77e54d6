/*
 * Injects at the head of Veil's process hook and, for ids in the dxorbital namespace whose path
 * starts with post/, cancels it and returns the incoming source unchanged; every other shader
 * continues through normal processing.
 */
package icu.dxcraft.orbital.client.mixin;

import com.mojang.blaze3d.shaders.ShaderType;

import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Skips Veil's shader processing for this mod's post shaders. */
@Mixin(targets = "foundry/veil/impl/client/render/NativeVeilShaderProcessors", remap = false)
public abstract class OrbitalPostProcessorMixin {
    @Inject(method = "process", at = @At("HEAD"), cancellable = true, remap = false)
    private static void dxorbital$readyPost(class_2960 id, ShaderType type, String source, CallbackInfoReturnable<String> returnValue) {
        // A null id falls through to normal processing.
        if (id != null && id.method_12836().equals("dxorbital") && id.method_12832().startsWith("post/")) {
            // Post shaders in this namespace are returned unchanged.
            returnValue.setReturnValue(source);
        }
    }
}
