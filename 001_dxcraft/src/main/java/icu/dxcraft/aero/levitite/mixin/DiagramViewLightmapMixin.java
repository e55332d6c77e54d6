/*
 * Makes the targeted whiteLightmap method return the DiagramLighting texture view whenever the
 * simulated renderer's RENDERING_SIMPLE flag is set, and leaves it unchanged otherwise. The flag
 * is read again on every call, so the swap starts and stops with whatever code toggles it.
 */
package icu.dxcraft.aero.levitite.mixin;

import com.mojang.blaze3d.textures.GpuTextureView;

import dev.simulated_team.simulated.util.SimpleSubLevelGroupRenderer;

import icu.dxcraft.aero.levitite.DiagramLighting;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While simple sub-level groups are being rendered, replaces Sable's white lightmap with the
 * {@link DiagramLighting} view.
 *
 * <p>Sable's {@code ViewResources} inner class is targeted by string with {@code remap = false}.
 * {@code require = 0} lets a missing {@code whiteLightmap} method fall back to the default
 * lighting rather than crash.
 */
@Pseudo
@Mixin(targets = "dev/ryanhcode/sable/sublevel/render/SubLevelGroupViewRenderer$ViewResources", remap = false)
abstract class DiagramViewLightmapMixin {
    /**
     * Injecting at HEAD with cancellable set lets setReturnValue skip the original body entirely.
     */
    @Inject(
        method = "whiteLightmap",
        at = @At("HEAD"),
        cancellable = true,
        remap = false,
        require = 0)
    private void dxaero$diagramLightmap(CallbackInfoReturnable<GpuTextureView> info) {
        // When the flag is false the callback does nothing and the white lightmap is produced as
        // usual.
        if (SimpleSubLevelGroupRenderer.RENDERING_SIMPLE) {
            info.setReturnValue(DiagramLighting.view());
        }
    }
}
